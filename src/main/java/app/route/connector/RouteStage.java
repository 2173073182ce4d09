package app.route.connector;

/**
 * A stage of the router. Before the edges are routed, the router hands each stage the routing
 * context and the sink, in which the stage registers the boxes it finds; then it lets each stage
 * collect from the sink what lies in a layout store, under the keys of {@link LayoutKeys}.
 */
abstract class RouteStage {
  private LayoutSink sink;

  /**
   * Remembers the sink; subclasses call this first and then add their boxes.
   */
  public void routeEdges(RoutingContext context, LayoutSink out) {
    this.sink = out;
  }

  /**
   * The sink of the last routeEdges call.
   */
  LayoutSink sink() {
    return sink;
  }

  /**
   * Stores what this stage found within the store's bounds. A stage that hands its results to the
   * routing state stores nothing.
   */
  public void collect(LayoutStore store) {
  }

  /**
   * Removes what collect stored.
   */
  public void clear(LayoutStore store) {
  }
}
