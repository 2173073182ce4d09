package app.route.connector;

import app.geom.DoubleRect;
import app.graph.Edge;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows the route being built for an edge: the boxes within the bounds that its route must
 * avoid, and the route edge to route next.
 */
class ObstacleTracker {
  private final ObstacleSet obstacles;
  private final DoubleRect bounds;
  private Edge edge;
  private List boxes;
  private RouteEdge route;

  ObstacleTracker(ObstacleSet obstacles, DoubleRect bounds) {
    this.obstacles = obstacles;
    this.bounds = bounds;
  }

  /**
   * The edge whose route is built next.
   */
  void add(Edge edge) {
    this.edge = edge;
    List all = obstacles.getRouter().boxesFor(edge);
    boxes = new ArrayList();
    for (int i = 0; i < all.size(); i++) {
      if (DoubleRect.overlaps((DoubleRect) all.get(i), bounds)) {
        boxes.add(all.get(i));
      }
    }
  }

  /**
   * The route edge of the edge to route next.
   */
  void add(RouteEdge route) {
    this.route = route;
  }

  Edge getEdge() {
    return edge;
  }

  List getBoxes() {
    return boxes;
  }

  RouteEdge getRoute() {
    return route;
  }
}
