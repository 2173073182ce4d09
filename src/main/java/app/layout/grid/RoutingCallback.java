/*
 * Callback that receives the router's route spec, with or without the map of selected edges, and
 * supplies the Keys sink.
 */
package app.layout.grid;

import app.graph.NodeMap;
import app.layout.Keys;

interface RoutingCallback {
  void onRouteReady(RouteSpec spec);

  void onRouteReadyWithMap(RouteSpec spec, NodeMap map);

  Keys getSink();
}
