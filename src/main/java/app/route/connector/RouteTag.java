package app.route.connector;

import app.graph.Node2;

/**
 * Tags the end of a route at a node.
 */
class RouteTag {
  private final Node2 node;

  RouteTag(Node2 node) {
    this.node = node;
  }

  Node2 getNode() {
    return node;
  }
}
