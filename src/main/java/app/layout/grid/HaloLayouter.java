package app.layout.grid;

import java.util.Iterator;

import app.layout.AbstractGraphLayout;
import app.layout.ItemKey;
import app.layout.Keys;
import app.layout.route.connector.RouteBend;
import app.route.connector.RouterState;
import app.layout.route.connector.VertexState;
import app.graph.EdgeMap;
import app.graph.NodeMap;

/**
 * This class configures and runs the edge routing.
 *
 */
class HaloLayouter implements RoutingCallback {

  /**
   * The context is handed to the builder once; every later callback reuses this builder.
   */
  HaloLayouter(Object context) {
    builder.setGraph(context);
  }

  /**
   * Configures the shared builder before a route runs. Level 4 selects kind 1 unless debug mode is
   * on; every other level selects kind 0.
   */
  public void onRouteReady(RouteSpec spec) {
    final VertexState h = builder.getVertexState();
    final int lv = spec.getLevel();
    if (lv == 4) {
      h.setKind((byte) 1);
      if (Config.debugMode) {
        h.setKind((byte) 0);
      }
    } else {
      h.setKind((byte) 0);
    }

    // The vertical flag drives both the block setting and the alignment setting.
    this.builder.setBlockVertical(spec.isVertical());
    this.builder.setVerticalAlignment(spec.isVertical());
    this.builder.setHorizontal(spec.isHorizontal());

    this.builder.setMode((byte) 2);
    this.builder.setSpacing(5.0);
  }

  /**
   * Runs the builder on the spec's layout with per-edge child states installed under the edge
   * layout descriptor key, then restores or removes that key.
   */
  public void onRouteReadyWithMap(RouteSpec spec, NodeMap indexMap) {
    final boolean resolveInline = Config.debugMode;
    final AbstractGraphLayout routeLayout = spec.getContext();
    this.builder.setStamp(spec.getStamp());

    // Locked specs change the spacing weight only when the layout has partial items; unlocked
    // specs always get weight 10.
    if (spec.isLocked()) {
      if (ItemKey.isAnyPartial(routeLayout)) {
        this.builder.getVertexState().getSpacing().setWeight(50);
        if (resolveInline) {
          this.builder.getVertexState().getSpacing().setWeight(10);
        }
      }
    } else {
      this.builder.getVertexState().getSpacing().setWeight(10);
    }

    final EdgeMap innerMap = routeLayout.getEdgeLayoutMap();
    final NodeMap oldInnerMap = routeLayout.getDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    // The previous provider is kept so that it can be reinstated after doLayout.
    routeLayout.setDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", innerMap);

    final VertexState h = this.builder.getVertexState();

    for (Iterator itemIt = spec.getItems().iterator(); itemIt.hasNext();) {
      final RouteState edgeState = (RouteState) itemIt.next();
      final VertexState ch = h.addChild();
      // A child never exceeds the parent's size: a parent 40 wide with an edge 60 wide gives 40.
      ch.setWidth(Math.min(h.getWidth(), edgeState.getWidth()));
      ch.setHeight(Math.min(h.getHeight(), edgeState.getHeight()));
      ch.setPriority(spec.getPriority());
      innerMap.put(edgeState.getEdge(), ch);
      if (resolveInline) {
        break;
      }
    }

    // A positive cost adds a bend at the origin that carries the cost; otherwise a null bend is
    // added.
    if (spec.getCost() > 0) {
      this.builder.addBend(new RouteBend(0, 0, spec.getCost()));
      if (resolveInline) {
        this.builder.addBend(null);
      }
    } else {
      this.builder.addBend(null);
    }

    this.builder.doLayout(routeLayout);

    routeLayout.setEdgeLayoutMap(innerMap);

    // When no provider existed before, the key is removed so the temporary map does not stay
    // registered.
    if (oldInnerMap != null) {
      routeLayout.setDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", oldInnerMap);
      if (!resolveInline) {
        return;
      }
    }
    routeLayout.removeDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");

  }

  /**
   * The builder itself serves as the sink.
   */
  public Keys getSink() {
    return this.builder;
  }

  private final RouterState builder = new RouterState();
}
