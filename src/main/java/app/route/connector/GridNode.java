package app.route.connector;

import java.util.HashMap;

/**
 * A node of a routing cost graph, with its outgoing edges by target node.
 */
class GridNode {
  private final HashMap edges = new HashMap();

  /**
   * The edge from this node to the other, or null.
   */
  Object edgeTo(GridNode other) {
    return edges.get(other);
  }

  void addEdge(GridNode other, GridEdgeCost edge) {
    edges.put(other, edge);
  }
}
