package app.layout.grid;

import app.layout.Keys;
import app.route.connector.RouterState;

/**
 * Routing callback that runs an edge router on the edges marked under the selection key set in
 * the constructor; onRouteReady lets it route only those, and the edge map passed in is not used.
 */
class PartialRouter implements RoutingCallback {
  private final RouterState delegate = new RouterState();

  PartialRouter() {
    delegate.setDataProviderKey("y.layout.partial." +
        "PartialLayouter.ROUTE_EDGE_DPKEY");
  }

  public void onRouteReady(final RouteSpec spec) {
    delegate.setMode((byte) 2);
  }

  public void onRouteReadyWithMap(final RouteSpec spec, final app.graph.NodeMap edgeMap) {
    this.delegate.doLayout(spec.getContext());
  }

  public Keys getSink() {
    return delegate;
  }
}
