package app.route.connector;

/**
 * Creates the nodes and edges of a routing cost graph.
 */
class RouteGraphFactory {
  GridNode createNode() {
    return new GridNode();
  }

  /**
   * A new edge from the first node to the second, reached through the first node's edgeTo.
   */
  GridEdgeCost createEdgeCost(GridNode from, GridNode to) {
    GridEdgeCost edge = new GridEdgeCost();
    from.addEdge(to, edge);
    return edge;
  }
}
