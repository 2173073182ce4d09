package app.geom;

/**
 * A mutable direction with double components. {@link #normalize()} and {@link #scale(double)}
 * change the vector in place; the static methods return new objects.
 */
public class Vector2 {
  private double x;

  private double y;

  public Vector2(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Creates the vector from the origin to p.
   */
  public Vector2(Point2D2 p) {
    this(p.x, p.y);
  }

  /**
   * Creates the vector from one point to another.
   */
  public Vector2(Point2D2 from, Point2D2 to) {
    this(to.x - from.x, to.y - from.y);
  }

  public Vector2(Vector2 v) {
    this(v.x, v.y);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double length() {
    return Math.sqrt(x * x + y * y);
  }

  /**
   * Scales this vector to length 1. The zero vector stays unchanged.
   */
  public void normalize() {
    double length = length();
    if (length > 0.0) {
      x /= length;
      y /= length;
    }
  }

  public void scale(double factor) {
    x *= factor;
    y *= factor;
  }

  /**
   * Returns a normalized copy of v.
   */
  public static Vector2 normalize(Vector2 v) {
    Vector2 result = new Vector2(v);
    result.normalize();
    return result;
  }

  /**
   * Returns the point p moved by v.
   */
  public static Point2D2 add(Point2D2 p, Vector2 v) {
    return new Point2D2(p.x + v.x, p.y + v.y);
  }

  public static Point2D2 offset(Point2D2 p, Vector2 v) {
    return add(p, v);
  }

  public static double dot(Vector2 a, Vector2 b) {
    return a.x * b.x + a.y * b.y;
  }

  /**
   * Returns the angle in radians, in [0, 2*PI), by which a must be turned in the direction
   * from the positive x axis to the positive y axis to point like b. Parallel vectors give 0
   * and opposite ones PI.
   */
  public static double angle(Vector2 a, Vector2 b) {
    double cross = a.x * b.y - a.y * b.x;
    double angle = Math.atan2(cross, dot(a, b));
    return angle < 0.0 ? angle + 2.0 * Math.PI : angle;
  }

  public static double angleBetween(Vector2 a, Vector2 b) {
    return angle(a, b);
  }

  public String toString() {
    return "<" + x + ", " + y + ">";
  }
}
