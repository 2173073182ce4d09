package app.geom;

/**
 * An immutable straight line segment from a start point to an end point.
 */
public class PathSegment {
  /** Distance within which a point counts as lying on a segment. */
  static final double EPSILON = 1.0E-9;

  private final Point2D2 start;

  private final Point2D2 end;

  public PathSegment(Point2D2 start, Point2D2 end) {
    this.start = start;
    this.end = end;
  }

  public Point2D2 getStart() {
    return start;
  }

  public Point2D2 start() {
    return getStart();
  }

  public Point2D2 getEnd() {
    return end;
  }

  public Point2D2 end() {
    return getEnd();
  }

  /**
   * Returns end x minus start x.
   */
  public double getDeltaX() {
    return end.x - start.x;
  }

  /**
   * Returns end y minus start y.
   */
  public double getDeltaY() {
    return end.y - start.y;
  }

  public double getLength() {
    return Point2D2.distance(start, end);
  }

  /**
   * Returns the width of the bounding box, never negative.
   */
  public double getWidth() {
    return Math.abs(getDeltaX());
  }

  /**
   * Returns the height of the bounding box, never negative.
   */
  public double getHeight() {
    return Math.abs(getDeltaY());
  }

  /**
   * True when both end points have the same y. A segment of length 0 is both horizontal and
   * vertical.
   */
  public boolean isHorizontal() {
    return start.y == end.y;
  }

  /**
   * True when both end points have the same x.
   */
  public boolean isVertical() {
    return start.x == end.x;
  }

  /**
   * Returns the vector from start to end.
   */
  public Vector2 getDirection() {
    return new Vector2(start, end);
  }

  /**
   * Returns the bounding box of the segment. It has width 0 for a vertical segment and height 0
   * for a horizontal one.
   */
  public DoubleRect getBounds() {
    return new DoubleRect(Math.min(start.x, end.x), Math.min(start.y, end.y),
        getWidth(), getHeight());
  }

  public DoubleRect getRect() {
    return getBounds();
  }

  /**
   * True if p lies on the segment, end points included, within a distance of 1e-9.
   */
  public boolean contains(Point2D2 p) {
    return GeometryUtil.distance(p.x, p.y, start.x, start.y, end.x, end.y) <= EPSILON;
  }

  /**
   * True if the segment has a point inside or on the border of the rectangle.
   */
  public boolean intersects(DoubleRect r) {
    return rectIntersectsLine(r.x, r.y, r.width, r.height, start.x, start.y, end.x, end.y);
  }

  /**
   * True if the segment (x1, y1)-(x2, y2) has a point inside or on the border of the
   * rectangle (rx, ry, rw, rh).
   */
  public static boolean rectIntersectsLine(double rx, double ry, double rw, double rh,
      double x1, double y1, double x2, double y2) {
    if (DoubleRect.contains(rx, ry, rw, rh, x1, y1) || DoubleRect.contains(rx, ry, rw, rh, x2, y2)) {
      return true;
    }
    double maxX = rx + rw;
    double maxY = ry + rh;
    return GeometryUtil.intersects(x1, y1, x2, y2, rx, ry, maxX, ry)
        || GeometryUtil.intersects(x1, y1, x2, y2, maxX, ry, maxX, maxY)
        || GeometryUtil.intersects(x1, y1, x2, y2, maxX, maxY, rx, maxY)
        || GeometryUtil.intersects(x1, y1, x2, y2, rx, maxY, rx, ry);
  }

  /**
   * Returns the common point of the two segments, or null if they have none. Crossing and
   * touching segments give the point they share. Collinear segments that overlap give the
   * point of the overlap nearest to the start of a.
   */
  public static Point2D2 intersection(PathSegment a, PathSegment b) {
    double ax = a.start.x;
    double ay = a.start.y;
    double rx = a.end.x - ax;
    double ry = a.end.y - ay;
    double sx = b.end.x - b.start.x;
    double sy = b.end.y - b.start.y;
    double qpx = b.start.x - ax;
    double qpy = b.start.y - ay;
    double denominator = rx * sy - ry * sx;
    if (denominator == 0.0) {
      if (rx * qpy - ry * qpx != 0.0) {
        // parallel on different lines
        return null;
      }
      return collinearOverlapStart(a, b);
    }
    double t = (qpx * sy - qpy * sx) / denominator;
    double u = (qpx * ry - qpy * rx) / denominator;
    if (t < 0.0 || t > 1.0 || u < 0.0 || u > 1.0) {
      return null;
    }
    if (t == 0.0) {
      return a.start;
    }
    if (t == 1.0) {
      return a.end;
    }
    return new Point2D2(ax + t * rx, ay + t * ry);
  }

  public static Point2D2 intersect(PathSegment a, PathSegment b) {
    return intersection(a, b);
  }

  /**
   * For two segments on one line: the first point of a, walking from its start, that also
   * lies on b; null if they do not overlap.
   */
  private static Point2D2 collinearOverlapStart(PathSegment a, PathSegment b) {
    double rx = a.end.x - a.start.x;
    double ry = a.end.y - a.start.y;
    double lengthSquared = rx * rx + ry * ry;
    if (lengthSquared == 0.0) {
      return b.contains(a.start) ? a.start : null;
    }
    // positions of b's end points along a, where a runs from 0 to 1
    double t0 = ((b.start.x - a.start.x) * rx + (b.start.y - a.start.y) * ry) / lengthSquared;
    double t1 = ((b.end.x - a.start.x) * rx + (b.end.y - a.start.y) * ry) / lengthSquared;
    double low = Math.max(0.0, Math.min(t0, t1));
    double high = Math.min(1.0, Math.max(t0, t1));
    if (low > high) {
      return null;
    }
    if (low == 0.0) {
      return a.start;
    }
    if (low == t0) {
      return b.start;
    }
    if (low == t1) {
      return b.end;
    }
    return new Point2D2(a.start.x + low * rx, a.start.y + low * ry);
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || other.getClass() != getClass()) {
      return false;
    }
    PathSegment s = (PathSegment) other;
    return start.equals(s.start) && end.equals(s.end);
  }

  public int hashCode() {
    return start.hashCode() * 31 + end.hashCode();
  }

  public String toString() {
    return start + " -> " + end;
  }
}
