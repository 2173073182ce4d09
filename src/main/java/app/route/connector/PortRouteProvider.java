package app.route.connector;

import app.graph.IntMap;
import app.util.ForwardingMap;

/**
 * Marks the nodes that stand for label boxes, so that a placement stage moves them.
 */
class PortRouteProvider extends ForwardingMap {
  private final IntMap routeOfNode;

  PortRouteProvider(IntMap routeOfNode) {
    this.routeOfNode = routeOfNode;
  }

  public boolean getBool(Object node) {
    return routeOfNode.get(node) != null;
  }
}
