package app.layout.grid;

import app.layout.Keys;

/**
 * Routing callback that runs a RouterDelegate under the selection key set in the constructor.
 * onRouteReady does nothing, and the edge map passed in is not used.
 */
class PartialRouter implements RoutingCallback {
  private final RouterDelegate delegate = new RouterDelegate();

  PartialRouter() {
    delegate.setSelectionKey("y.layout.partial." +
        "PartialLayouter.ROUTE_EDGE_DPKEY");
  }

  public void onRouteReady(final RouteSpec spec) {
    // nothing to do
  }

  public void onRouteReadyWithMap(final RouteSpec spec, final app.graph.NodeMap edgeMap) {
    this.delegate.doLayout(spec.getContext());
  }

  public Keys getSink() {
    return delegate;
  }
}
