package app.layout.grid;

import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.layout.router.SelectedEdgeRouter;

class CoreRouter implements RoutingCallback {
  private final SelectedEdgeRouter layouter = new SelectedEdgeRouter();

  public void onRouteReady(final RouteSpec spec) {
    // nothing to do
  }

  /**
   * Routes only the edges in t by placing the map under SELECTED_EDGES_KEY for this run.
   * Afterwards the previous map is restored, or the key stays removed if there was none.
   */
  public void onRouteReadyWithMap(final RouteSpec spec, final app.graph.NodeMap t) {
    final AbstractGraphLayout view = spec.getContext();

    // keep the previous selection, it is replaced for this run
    final app.graph.NodeMap selectedEdgesDpKey =
        view.getMap(SelectedEdgeRouter.SELECTED_EDGES_KEY
        );
    view.setMap(SelectedEdgeRouter.SELECTED_EDGES_KEY,
        t);

    this.layouter.doLayout(view);

    view.removeMap(SelectedEdgeRouter.SELECTED_EDGES_KEY
    );
    if (selectedEdgesDpKey != null) {
      view.setMap(SelectedEdgeRouter.SELECTED_EDGES_KEY,
          selectedEdgesDpKey);
    }
  }

  public Keys getSink() {
    return layouter;
  }
}
