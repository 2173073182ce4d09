package app.diagram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.geom.Point2D2;
import app.graph.Edge;

/**
 * The edge ends at one anchor figure: the edges whose source ends there ("first"), those whose
 * target ends there ("last"), and the point they share.
 */
final class NodeGroup {
  private final List firstEdges = new ArrayList();
  private final List lastEdges = new ArrayList();
  private Point2D2 point;

  void addFirst(Edge edge) {
    firstEdges.add(edge);
  }

  void addLast(Edge edge) {
    lastEdges.add(edge);
  }

  boolean hasFirst() {
    return !firstEdges.isEmpty();
  }

  boolean hasLast() {
    return !lastEdges.isEmpty();
  }

  Point2D2 getPoint() {
    return point;
  }

  void setPoint(Point2D2 point) {
    this.point = point;
  }

  /**
   * The edges whose source end moves to the shared point. Until a point has been chosen there is
   * none to move to, so the ends stay where they are.
   */
  Iterator getFirstEdges() {
    return point == null ? Collections.emptyIterator() : firstEdges.iterator();
  }

  /**
   * The edges whose target end moves to the shared point; none until a point has been chosen.
   */
  Iterator getLastEdges() {
    return point == null ? Collections.emptyIterator() : lastEdges.iterator();
  }
}
