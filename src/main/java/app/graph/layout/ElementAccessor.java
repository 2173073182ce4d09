package app.graph.layout;

import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;

/**
 * Mends the ends of an edge path in place for the scope check of {@link AbstractLabelPlacer}, and
 * tells how an end segment meets its node. An end fixed by its port constraint is never moved.
 */
class ElementAccessor {
  private final AbstractGraphLayout graph;

  ElementAccessor(AbstractGraphLayout graph, AbstractLabelPlacer placer) {
    this.graph = graph;
  }

  /**
   * Whether both ends of the path meet their port constraints, so that the path can be checked
   * as it is.
   */
  boolean canPlace(Edge e, TileConstraints constr) {
    PointList path = graph.getEdgePathWithEnds(e);
    return constr.hasValidOption(e, graph, path, true) && constr.hasValidOption(e, graph, path, false);
  }

  /**
   * Moves the end of a slanted end segment within its node, so that the segment becomes vertical
   * or else horizontal. True when the end moved.
   */
  boolean canShift(Edge e, boolean source) {
    if (isFixed(e, source)) {
      return false;
    }
    Point2D2[] path = graph.getEdgePathWithEnds(e).toArray();
    int end = source ? 0 : path.length - 1;
    Point2D2 next = path[source ? 1 : path.length - 2];
    DoubleRect box = graph.getNodeRect(source ? e.source() : e.target());
    Point2D2 shifted = new Point2D2(next.x, path[end].y);
    if (!box.contains(shifted)) {
      shifted = new Point2D2(path[end].x, next.y);
      if (!box.contains(shifted)) {
        return false;
      }
    }
    return moveEnd(e, path, end, shifted);
  }

  /**
   * Moves the end of an axis-parallel end segment along the segment onto the side of its node
   * that faces the rest of the segment. True when the end moved.
   */
  boolean canAdjust(Edge e, PathSegment seg, boolean source) {
    if (isFixed(e, source)) {
      return false;
    }
    Point2D2 p = source ? seg.start() : seg.end();
    Point2D2 q = source ? seg.end() : seg.start();
    DoubleRect box = graph.getNodeRect(source ? e.source() : e.target());
    Point2D2 border;
    if (AbstractLabelPlacer.hasSpanBetween(seg)) {
      if (p.y < box.y || p.y > box.getMaxY() || q.x < box.getMaxX() && q.x > box.x) {
        return false;
      }
      border = new Point2D2(q.x >= box.getMaxX() ? box.getMaxX() : box.x, p.y);
    } else {
      if (p.x < box.x || p.x > box.getMaxX() || q.y < box.getMaxY() && q.y > box.y) {
        return false;
      }
      border = new Point2D2(p.x, q.y >= box.getMaxY() ? box.getMaxY() : box.y);
    }
    Point2D2[] path = graph.getEdgePathWithEnds(e).toArray();
    return moveEnd(e, path, source ? 0 : path.length - 1, border);
  }

  /**
   * Whether the end segment leaves the node at this end: it does not run through the inside of
   * the node.
   */
  boolean isBlockedAt(Edge e, PathSegment seg, boolean source) {
    DoubleRect box = graph.getNodeRect(source ? e.source() : e.target());
    double x = (seg.start().x + seg.end().x) / 2;
    double y = (seg.start().y + seg.end().y) / 2;
    return !DoubleRect.contains(box.x, box.y, box.width, box.height, x, y, false);
  }

  /**
   * Whether the end point lies on its node.
   */
  boolean isClear(Edge e, boolean source) {
    return TileConstraints.fitsAt(e, graph, source);
  }

  private boolean isFixed(Edge e, boolean source) {
    FixableFlag flag = source ? FixableFlag.forSource(graph, e) : FixableFlag.forTarget(graph, e);
    return flag != null && flag.isFixed();
  }

  private boolean moveEnd(Edge e, Point2D2[] path, int end, Point2D2 moved) {
    if (Point2D2.distance(path[end], moved) < 1e-9) {
      return false;
    }
    path[end] = moved;
    graph.setEdgePath(e, new PointList(path));
    return true;
  }
}
