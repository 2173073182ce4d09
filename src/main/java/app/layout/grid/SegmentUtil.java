package app.layout.grid;

import java.util.Collections;

import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.geom.SegmentCursor;

/**
 * Builds the side cursors of segment providers: one cursor per side, in the order north, east,
 * south, west, each over the one segment of that side.
 */
final class SegmentUtil {
  private SegmentUtil() {
  }

  /**
   * The sides of the rectangle, each running left to right or top to bottom.
   */
  static SegmentCursor[] fromRect(DoubleRect rect) {
    Point2D2 topLeft = new Point2D2(rect.x, rect.y);
    Point2D2 topRight = new Point2D2(rect.getMaxX(), rect.y);
    Point2D2 bottomRight = new Point2D2(rect.getMaxX(), rect.getMaxY());
    Point2D2 bottomLeft = new Point2D2(rect.x, rect.getMaxY());
    return sides(topLeft, topRight, bottomRight, bottomLeft);
  }

  /**
   * The sides of the box, from its corners: the top side runs from the end of the left side to
   * the corner opposite the anchor.
   */
  static SegmentCursor[] fromGeometry(Geometry box) {
    Point2D2[] corners = Geometry.corners(box);
    return sides(corners[1], corners[2], corners[3], corners[0]);
  }

  private static SegmentCursor[] sides(Point2D2 topLeft, Point2D2 topRight, Point2D2 bottomRight, Point2D2 bottomLeft) {
    return new SegmentCursor[] {
        cursor(new PathSegment(topLeft, topRight)),
        cursor(new PathSegment(topRight, bottomRight)),
        cursor(new PathSegment(bottomLeft, bottomRight)),
        cursor(new PathSegment(topLeft, bottomLeft))
    };
  }

  static SegmentCursor cursor(PathSegment segment) {
    return new SegmentCursor(Collections.singletonList(segment));
  }
}
