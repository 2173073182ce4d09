package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;

/**
 * An edge of a group together with its node at the far end and the layer entry it went into, null
 * until placed.
 */
final class EdgeEntry {
  final Edge edge;
  final Node2 opposite;
  Layer layer;

  EdgeEntry(Edge edge, Node2 opposite, Layer layer) {
    this.edge = edge;
    this.opposite = opposite;
    this.layer = layer;
  }
}
