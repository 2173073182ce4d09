package app.route.connector;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.NodeCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The pieces of an edge. For an edge that is split for rerouting some of its segments: the split
 * nodes and one {@link RouteStep} per piece, in path order. For an edge being routed: its route
 * edges in path order, from the box of its source to the box of its target, split where the route
 * must pass an obstacle such as a label box.
 */
class RouteGroup {
  final Edge edge;
  final NodeCollection nodes = new NodeCollection();
  final ArrayList steps = new ArrayList();
  private final ArrayList edges = new ArrayList();
  private final ArrayList obstaclePoints = new ArrayList();

  RouteGroup(Edge edge) {
    this.edge = edge;
  }

  /**
   * A group of the one route edge.
   */
  RouteGroup(Edge edge, RouteEdge route) {
    this(edge);
    edges.add(route);
  }

  /**
   * The piece that covers the segment with the given index, or null.
   */
  RouteStep getStep(int segmentIndex) {
    for (int i = 0; i < steps.size(); i++) {
      RouteStep step = (RouteStep) steps.get(i);
      if (step.startIndex <= segmentIndex && segmentIndex <= step.endIndex) {
        return step;
      }
    }
    return null;
  }

  /**
   * The route edges in path order.
   */
  List getEdges() {
    return edges;
  }

  RouteEdge getSource() {
    return (RouteEdge) edges.get(0);
  }

  RouteEdge getTarget() {
    return (RouteEdge) edges.get(edges.size() - 1);
  }

  RouteEdge getStartRoute() {
    return getSource();
  }

  RouteEdge getEndRoute() {
    return getTarget();
  }

  /**
   * The box the route starts from.
   */
  void setStartOverlay(RoutedItem overlay) {
    getSource().setStartOverlay(overlay);
  }

  void setEndOverlay(RoutedItem overlay) {
    getTarget().setEndOverlay(overlay);
  }

  /**
   * The ports the route must use at its start.
   */
  void setStartPorts(Collection ports) {
    getSource().setSourcePorts(ports);
  }

  void setEndPorts(Collection ports) {
    getTarget().setTargetPorts(ports);
  }

  /**
   * Splits the route edge at the obstacle: the route edge now ends at the obstacle, and the new
   * route edge returned, placed after it, starts at the obstacle and ends where it ended, with its
   * end ports.
   */
  RouteEdge insertObstacle(RouteEdge route, RoutedItem obstacle) {
    RouteEdge next = new RouteEdge(edge, obstacle, route.getEndOverlay(), route.getRouteData(), route.getHost(),
        new ArrayList(), route.getEndMarkers());
    route.setEndOverlay(obstacle);
    route.setTargetPorts(new ArrayList());
    int index = edges.indexOf(route);
    edges.add(index + 1, next);
    obstaclePoints.add(index, obstacle.getBounds().getCenter());
    return next;
  }

  /**
   * The centers of the obstacles the route passes, in path order.
   */
  List getObstaclePoints() {
    return obstaclePoints;
  }

  /**
   * The measures of the connection between the box the route starts from and the box it ends at.
   */
  Geometry getGeometry() {
    return Geometry.between(getSource().getStartOverlay().getBounds(), getTarget().getEndOverlay().getBounds());
  }
}
