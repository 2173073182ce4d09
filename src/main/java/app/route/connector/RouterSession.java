package app.route.connector;

import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import java.util.List;

/**
 * Answers which cells the routes of edges would pass, without changing their paths. With its
 * checks the engine compares the routes of both shape orders and keeps the cheaper one; skipping
 * them routes with the preferred order only.
 */
final class RouterSession {
  private boolean skipChecks;

  boolean isSkipChecks() {
    return skipChecks;
  }

  void setSkipChecks(boolean skipChecks) {
    this.skipChecks = skipChecks;
  }

  /**
   * Routes each edge of the request, collects the cells of its route and gives the edge back its
   * path.
   */
  RouteResult route(RouteRequest request) {
    RouteResult result = new RouteResult();
    RouterEngine engine = request.getEngine();
    for (EdgeCursor edges = request.getEdges().cursor(); edges.ok(); edges.next()) {
      Edge edge = edges.edge();
      PointList old = request.getGraph().getEdgePathWithEnds(edge);
      engine.routeEdge(edge);
      List cells = engine.cellsOf(request.getGraph().getEdgePathWithEnds(edge));
      for (int i = 0; i < cells.size(); i++) {
        result.getPoints().add(new RoutePoint((LayoutStore) cells.get(i)));
      }
      request.getGraph().setEdgePath(edge, old);
    }
    return result;
  }
}
