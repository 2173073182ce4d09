/*
 * Item of kind 11 carrying an edge array, kept as the given reference, and start and end offsets.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;

class PathSpec extends ItemBase {
  final Edge[] edges;
  final double endOffset;
  final double startOffset;

  PathSpec(double endOffset, double startOffset, Edge[] edges, Attributes payload) {
    super((byte) 11, null, payload, null);
    this.edges = edges;
    this.endOffset = endOffset;
    this.startOffset = startOffset;
  }
}
