package app.geom;

import app.graph.PointIterator;

/**
 * A cursor over the points of a {@link PointList}.
 */
public interface PointCursor extends PointIterator {
  /**
   * Returns the point the cursor stands on, or null.
   */
  Point2D2 point();

  default Point2D2 current() {
    return point();
  }

  default boolean hasMore() {
    return ok();
  }

  /**
   * Returns the segment from the current point to the point after it, or null when there is
   * no point after it.
   */
  PathSegment nextSegment();
}
