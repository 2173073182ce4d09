package app.route.connector;

import app.graph.EdgeGroup;
import app.graph.Node2;

/**
 * A node with a group of its edges, for which {@link ConnectorRouter#computeRoute} finds a free
 * point near the node. A primary box keeps close to its node; another one may reach out as far as
 * the start point of its search.
 */
class NodeBox {
  private final Node2 node;
  private final EdgeGroup edges;
  private final boolean primary;

  /**
   * The first edge of the group is its anchor edge.
   */
  NodeBox(Node2 node, EdgeGroup edges, boolean primary) {
    this.node = node;
    this.edges = edges;
    this.primary = primary;
  }

  Node2 node() {
    return node;
  }

  EdgeGroup edges() {
    return edges;
  }

  boolean isPrimary() {
    return primary;
  }
}
