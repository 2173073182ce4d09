/*
 * Routing callback that runs the wrapped layout stage on the route spec's context when the
 * map-based notification arrives, while the plain notification does nothing.
 */
package app.layout.grid;

import app.graph.NodeMap;
import app.layout.Keys;

class LayouterAdapter implements RoutingCallback {
   private final Keys layouter;
   
   LayouterAdapter(Keys l) {
      this.layouter = l; 
   }
   
   public void onRouteReady(RouteSpec ni) {
   }

   public void onRouteReadyWithMap(RouteSpec ni, NodeMap edgeToNodeDelta) {
      // A null layouter turns this callback into a no-op.
      if (layouter != null) {
         layouter.doLayout(ni.getContext());
      }
   }
   
   public Keys getSink() {
      return layouter;
   }
}
