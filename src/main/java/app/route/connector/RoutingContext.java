package app.route.connector;

import app.graph.Edge;
import app.layout.AbstractGraphLayout;
import java.util.Set;

/**
 * What the stages of one routing run read: the router, the graph, the options, the per-edge state,
 * the nodes that get no obstacle and the edge being routed.
 */
class RoutingContext {
  private final RouterState router;
  private final AbstractGraphLayout graph;
  private final RouteOptions options;
  private final RoutingState state;
  private Edge edge;

  RoutingContext(RouterState router, AbstractGraphLayout graph, RouteOptions options, RoutingState state) {
    this.router = router;
    this.graph = graph;
    this.options = options;
    this.state = state;
  }

  RouterState getRouter() {
    return router;
  }

  /**
   * The edge being routed, or null between the routes.
   */
  Edge getEdge() {
    return edge;
  }

  void setEdge(Edge edge) {
    this.edge = edge;
  }

  AbstractGraphLayout graph() {
    return graph;
  }

  RouteOptions options() {
    return options;
  }

  RoutingState getState() {
    return state;
  }

  /**
   * The nodes the router created to split edges; they are points of a path, not obstacles.
   */
  Set fixedNodes() {
    return state.createdNodes();
  }
}
