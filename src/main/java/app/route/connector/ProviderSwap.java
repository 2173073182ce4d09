package app.route.connector;

import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.util.ForwardingMap;

/**
 * Registers the router's default descriptor for every edge under the descriptor key while a
 * router that found no descriptor provider runs, and removes it afterwards.
 */
class ProviderSwap {
  ProviderSwap(RouterState owner) {
  }

  /**
   * Registers the default descriptors. The scope condition stays as it is, so this returns null.
   */
  NodeMap swapIn(AbstractGraphLayout graph, RouterState router, RouterScopeCondition condition) {
    final VertexState descriptor = router.getVertexState();
    graph.setDataProvider(RouterState.EDGE_LAYOUT_DESCRIPTOR_KEY, new ForwardingMap() {
      public Object get(Object edge) {
        return descriptor;
      }
    });
    return null;
  }

  void restore(AbstractGraphLayout graph) {
    graph.removeDataProvider(RouterState.EDGE_LAYOUT_DESCRIPTOR_KEY);
  }
}
