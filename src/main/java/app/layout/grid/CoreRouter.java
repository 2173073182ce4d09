package app.layout.grid;

import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.route.connector.RouterState;

class CoreRouter implements RoutingCallback {
  private final RouterState layouter = new RouterState();

  public void onRouteReady(final RouteSpec spec) {
    layouter.setMode((byte) 2);
  }

  /**
   * Routes only the edges in t by placing the map under the router's key of marked edges for this run.
   * Afterwards the previous map is restored, or the key stays removed if there was none.
   */
  public void onRouteReadyWithMap(final RouteSpec spec, final app.graph.NodeMap t) {
    final AbstractGraphLayout view = spec.getContext();

    // keep the previous selection, it is replaced for this run
    final app.graph.NodeMap selectedEdgesDpKey =
        view.getMap(RouterState.AFFECTED_EDGES
        );
    view.setMap(RouterState.AFFECTED_EDGES,
        t);

    this.layouter.doLayout(view);

    view.removeMap(RouterState.AFFECTED_EDGES
    );
    if (selectedEdgesDpKey != null) {
      view.setMap(RouterState.AFFECTED_EDGES,
          selectedEdgesDpKey);
    }
  }

  public Keys getSink() {
    return layouter;
  }
}
