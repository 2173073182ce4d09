package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;

/**
 * The place of an edge end on the left or right side of a node: its coordinate along the side and
 * the edge it leads to, if any.
 */
final class Assignment {
  private final Node2 node;
  private final boolean right;
  private final double position;
  private final Edge edge;

  Assignment(Node2 node, boolean right, double position, Edge edge) {
    this.node = node;
    this.right = right;
    this.position = position;
    this.edge = edge;
  }

  Node2 getNode() {
    return node;
  }

  boolean isRight() {
    return right;
  }

  double getPosition() {
    return position;
  }
}
