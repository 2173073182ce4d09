package app.layout.grid;

import app.algo.SightCache;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.route.connector.RouterState;

/**
 * The options of the routing of the partial layouter: ports come from the drawing, the edges
 * are routed horizontally first on the graph's cancel handle, and the router keeps the spacing
 * from the nodes. No routing area is set, so no area node stands in for it.
 */
class RouteOptions extends RouteData {
  /**
   * Key under which the edges of a routing request are marked while the callback runs.
   */
  static final Object LABEL_KEY = "y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY";

  private final AbstractGraphLayout graph;
  private final double spacing;
  private byte level = 1;
  private Node2 routeNode;
  private Node2 identityNode;
  private Object excluded;
  private NodeMap nodeIdMap;
  private long seed;

  RouteOptions(AbstractGraphLayout graph, double spacing) {
    this.graph = graph;
    this.spacing = spacing;
  }

  boolean isPartial() {
    return true;
  }

  SightCache getSightCache() {
    return SightCache.create(graph);
  }

  byte getLevel() {
    return level;
  }

  boolean isHorizontal() {
    return true;
  }

  double getSpacing() {
    return spacing;
  }

  /**
   * Hands the spacing to the router that runs the request, when it is an edge router.
   */
  void setSpacing(Keys router) {
    if (router instanceof RouterState) {
      ((RouterState) router).setSpacing(spacing);
    }
  }

  Node2 getRouteNode() {
    return routeNode;
  }

  long getSeed() {
    return seed;
  }

  static Object getExcluded(RouteOptions options) {
    return options.excluded;
  }

  static Node2 getIdentityNode(RouteOptions options) {
    return options.identityNode;
  }

  static NodeMap getNodeIdMap(RouteOptions options) {
    return options.nodeIdMap;
  }
}
