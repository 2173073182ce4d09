/*
 * Layout element of kind 3 that pairs a node with an edge and hands only the payload to
 * ElementAccessor.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;

class EdgeItem extends ElementAccessor implements LayoutSink {
  Node2 node;
  Edge edge;

  EdgeItem(Node2 node, Edge edge, Attributes payload) {
    super(null, payload);
    this.node = node;
    this.edge = edge;
  }

  public byte getKind() {
    return 3;
  }

  public Node2 getNode() {
    return node;
  }

  public Edge getEdge() {
    return edge;
  }
}
