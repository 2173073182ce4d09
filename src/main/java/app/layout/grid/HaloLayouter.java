/*
 * Configures one shared router state for each routing request, then routes that request's edges.
 * onRouteReady sets the vertex kind from the request level, along with the orientation, mode and
 * spacing options. onRouteReadyWithMap then gives each requested edge a vertex state under a
 * temporarily installed descriptor provider, and either straightens the marked edges or runs the
 * router. Afterwards the previous descriptor provider is put back, or the key is removed if there
 * was none.
 */
package app.layout.grid;

import java.util.Iterator;

import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.route.connector.RouterState;
import app.route.connector.VertexState;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.NodeMap;

/**
 * This class configures and runs the edge routing.
 *
 */
class HaloLayouter implements RoutingCallback {

  /**
   * The builder routes the edges marked under the key of the routing requests; every later
   * callback reuses it.
   */
  HaloLayouter(Object context) {
    builder.setDataProviderKey(RouteOptions.LABEL_KEY);
  }

  public void onRouteReady(RouteSpec spec) {
    final VertexState h = builder.getVertexState();
    final int lv = spec.getLevel();
    // Outside debug mode, only level 4 selects kind 1, which makes the later routing call run the
    // router; every other level gets kind 0 and straight edges.
    if (lv == 4) {
      h.setKind((byte) 1);
      if (Config.debugMode) {
        h.setKind((byte) 0);
      }
    } else {
      h.setKind((byte) 0);
    }

    this.builder.setBlockVertical(spec.isVertical());
    this.builder.setVerticalAlignment(spec.isVertical());
    this.builder.setHorizontal(spec.isHorizontal());

    this.builder.setMode((byte) 2);
    this.builder.setSpacing(5.0);
  }

  public void onRouteReadyWithMap(RouteSpec spec, NodeMap indexMap) {
    final boolean resolveInline = Config.debugMode;
    final AbstractGraphLayout routeLayout = spec.getContext();

    final EdgeMap innerMap = routeLayout.getEdgeLayoutMap();
    final NodeMap oldInnerMap = routeLayout.getDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    // The layout's edge layout map is installed as the descriptor provider for the duration of
    // routing, and the previous provider is kept so it can be restored.
    routeLayout.setDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", innerMap);

    final VertexState h = this.builder.getVertexState();

    for (Iterator itemIt = spec.getItems().iterator(); itemIt.hasNext();) {
      final EdgePorts edgeState = (EdgePorts) itemIt.next();
      // Each item's edge receives the result of copy on the shared vertex state, carrying the
      // options set in onRouteReady.
      final VertexState ch = h.copy();
      innerMap.put(edgeState.getEdge(), ch);
      if (resolveInline) {
        break;
      }
    }

    // The kind chosen in onRouteReady decides between straightening the edges and a full routing
    // run.
    if (h.getKind() == 0) {
      straighten(routeLayout, indexMap);
    } else {
      this.builder.doLayout(routeLayout);
    }

    routeLayout.setEdgeLayoutMap(innerMap);

    // Restores the provider that was installed before; when there was none, the key is removed
    // instead.
    if (oldInnerMap != null) {
      routeLayout.setDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", oldInnerMap);
      if (!resolveInline) {
        return;
      }
    }
    routeLayout.removeDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");

  }

  /**
   * Kind 0 draws the edges the map marks as straight lines between their end points.
   */
  private static void straighten(AbstractGraphLayout graph, NodeMap edges) {
    // Only edges the map reports true for lose their bends; all other edges keep theirs.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (edges.getBool(ec.edge())) {
        graph.clearEdgeBends(ec.edge());
      }
    }
  }

  public Keys getSink() {
    return this.builder;
  }

  private final RouterState builder = new RouterState();
}
