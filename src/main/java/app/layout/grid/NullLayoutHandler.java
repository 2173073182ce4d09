/*
 * Routing callback that ignores both notifications and reports no sink, since getSink returns
 * null.
 */
package app.layout.grid;

import app.graph.NodeMap;
import app.layout.Keys;

class NullLayoutHandler implements RoutingCallback {
   public void onRouteReady(RouteSpec ni) {
   }

   public void onRouteReadyWithMap(RouteSpec ni, NodeMap edgeToNodeDelta) {
   }
   
   public Keys getSink() {
      return null;
   }
}
