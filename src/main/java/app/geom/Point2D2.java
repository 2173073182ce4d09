package app.geom;

/**
 * An immutable point with double coordinates. Two points are equal when both coordinates are
 * equal.
 */
public class Point2D2 {
  /** The point (0, 0). */
  public static final Point2D2 ORIGIN = new Point2D2(0.0, 0.0);

  /** The point (0, 0), the same instance as {@link #ORIGIN}. */
  public static final Point2D2 ZERO = ORIGIN;

  public final double x;

  public final double y;

  public Point2D2() {
    this(0.0, 0.0);
  }

  public Point2D2(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double x() {
    return getX();
  }

  public double getY() {
    return y;
  }

  public double y() {
    return getY();
  }

  /**
   * Returns the euclidean distance between the two points.
   */
  public static double distance(Point2D2 p, Point2D2 q) {
    return distance(p.x, p.y, q.x, q.y);
  }

  /**
   * Returns the euclidean distance between (x1, y1) and (x2, y2).
   */
  public static double distance(double x1, double y1, double x2, double y2) {
    double dx = x2 - x1;
    double dy = y2 - y1;
    return Math.sqrt(dx * dx + dy * dy);
  }

  public double distanceTo(Point2D2 p) {
    return distance(x, y, p.x, p.y);
  }

  public double distance(Point2D2 p) {
    return distanceTo(p);
  }

  public double distanceTo(double px, double py) {
    return distance(x, y, px, py);
  }

  /**
   * Returns the coordinate-wise sum of the two points.
   */
  public static Point2D2 add(Point2D2 p, Point2D2 q) {
    return new Point2D2(p.x + q.x, p.y + q.y);
  }

  /**
   * Returns a new point moved by (dx, dy); this point stays unchanged.
   */
  public Point2D2 offset(double dx, double dy) {
    return new Point2D2(x + dx, y + dy);
  }

  /**
   * Returns the distance of p from this point, the length of p seen from here.
   */
  public double projectOn(Point2D2 p) {
    return distance(p);
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Point2D2)) {
      return false;
    }
    Point2D2 p = (Point2D2) other;
    return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
  }

  public int hashCode() {
    long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
    return (int) (bits ^ (bits >>> 32));
  }

  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
