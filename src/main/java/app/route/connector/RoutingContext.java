package app.route.connector;

import app.layout.AbstractGraphLayout;
import java.util.Set;

/**
 * What the stages of one routing run read: the graph, the options, the per-edge state and the
 * nodes that get no obstacle.
 */
class RoutingContext {
  private final AbstractGraphLayout graph;
  private final RouteOptions options;
  private final RoutingState state;

  RoutingContext(AbstractGraphLayout graph, RouteOptions options, RoutingState state) {
    this.graph = graph;
    this.options = options;
    this.state = state;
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
