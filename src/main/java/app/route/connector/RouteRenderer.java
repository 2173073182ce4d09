package app.route.connector;

import app.graph.Graph;

/**
 * Draws the pieces of a route.
 */
interface RouteRenderer {
  void render(RouteDrawable drawable, RouteEdge edge, Graph graph);
}
