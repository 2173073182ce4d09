package app.geom;

/**
 * A mutable box that may be rotated, as used for labels. It is given by its anchor point, its
 * width and height and its up vector, a unit vector that points from the bottom side to the top
 * side. The anchor is the corner where the bottom side begins; the bottom side runs from the
 * anchor along the right vector (-upY, upX) for the width, and the left side from the anchor
 * along the up vector for the height. With the default up vector (0, -1) the box is
 * axis-parallel and the anchor is its lower-left corner (y grows downwards).
 */
public class Geometry {
  private double x;

  private double y;

  private double width;

  private double height;

  private double upX;

  private double upY;

  /**
   * Creates an axis-parallel box with the anchor (lower-left corner) at (x, y).
   */
  public Geometry(double x, double y, double width, double height) {
    this(x, y, width, height, 0.0, -1.0);
  }

  /**
   * Creates a box with the anchor at (x, y) and the given up vector, which is normalized.
   */
  public Geometry(double x, double y, double width, double height, double upX, double upY) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    setDirection(upX, upY);
  }

  /**
   * Creates the axis-parallel box that covers the rectangle.
   */
  public Geometry(DoubleRect rect) {
    this(rect.x, rect.y + rect.height, rect.width, rect.height);
  }

  public Geometry(Geometry other) {
    copyFrom(other);
  }

  /**
   * Takes over anchor, size and up vector of the other box.
   */
  public void copyFrom(Geometry other) {
    this.x = other.x;
    this.y = other.y;
    this.width = other.width;
    this.height = other.height;
    this.upX = other.upX;
    this.upY = other.upY;
  }

  /**
   * Returns the x coordinate of the anchor.
   */
  public double getX() {
    return x;
  }

  /**
   * Returns the y coordinate of the anchor.
   */
  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public double getUpX() {
    return upX;
  }

  public double getUpY() {
    return upY;
  }

  /**
   * Returns the x component of the up vector, the fifth argument of the six-argument
   * constructor.
   */
  public double getAngle() {
    return getUpX();
  }

  /**
   * Returns the y component of the up vector, the sixth argument of the six-argument
   * constructor.
   */
  public double getFlag() {
    return getUpY();
  }

  /**
   * Sets the up vector, normalized to length 1; the anchor stays where it is. The zero vector
   * gives the default (0, -1).
   */
  public void setDirection(double upX, double upY) {
    double length = Math.sqrt(upX * upX + upY * upY);
    if (length == 0.0) {
      this.upX = 0.0;
      this.upY = -1.0;
    } else {
      this.upX = upX / length;
      this.upY = upY / length;
    }
  }

  public Point2D2 getPoint() {
    return new Point2D2(x, y);
  }

  /**
   * Moves the box so that its anchor is at p.
   */
  public void setPoint(Point2D2 p) {
    this.x = p.x;
    this.y = p.y;
  }

  public Point2D2 getCenter() {
    double halfWidth = width * 0.5;
    double halfHeight = height * 0.5;
    return new Point2D2(x - upY * halfWidth + upX * halfHeight,
        y + upX * halfWidth + upY * halfHeight);
  }

  /**
   * Moves the box so that its center is at (cx, cy).
   */
  public void setCenter(double cx, double cy) {
    Point2D2 center = getCenter();
    this.x += cx - center.x;
    this.y += cy - center.y;
  }

  public void setCenter(Point2D2 center) {
    setCenter(center.x, center.y);
  }

  public Point2D2 getOrigin() {
    return getCenter();
  }

  public void setOrigin(Point2D2 center) {
    setCenter(center);
  }

  /**
   * Returns width and height.
   */
  public Bounds getSize() {
    return new Bounds(width, height);
  }

  /**
   * Changes width and height; the anchor and the up vector stay.
   */
  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Returns a copy moved by (dx, dy).
   */
  public Geometry translate(double dx, double dy) {
    Geometry moved = new Geometry(this);
    moved.x += dx;
    moved.y += dy;
    return moved;
  }

  /**
   * Returns the smallest axis-parallel rectangle that holds the box.
   */
  public DoubleRect getBoundingBox() {
    Point2D2[] c = corners(this);
    double minX = c[0].x;
    double minY = c[0].y;
    double maxX = minX;
    double maxY = minY;
    for (int i = 1; i < c.length; i++) {
      minX = Math.min(minX, c[i].x);
      minY = Math.min(minY, c[i].y);
      maxX = Math.max(maxX, c[i].x);
      maxY = Math.max(maxY, c[i].y);
    }
    return new DoubleRect(minX, minY, maxX - minX, maxY - minY);
  }

  public DoubleRect getBounds() {
    return getBoundingBox();
  }

  public DoubleRect getLocation() {
    return getBoundingBox();
  }

  /**
   * Returns the four corners in order around the box: the anchor, the corner at the end of the
   * left side, the corner opposite the anchor and the corner at the end of the bottom side.
   */
  public static Point2D2[] corners(Geometry g) {
    double rightX = -g.upY * g.width;
    double rightY = g.upX * g.width;
    double upX = g.upX * g.height;
    double upY = g.upY * g.height;
    return new Point2D2[] {
      new Point2D2(g.x, g.y),
      new Point2D2(g.x + upX, g.y + upY),
      new Point2D2(g.x + upX + rightX, g.y + upY + rightY),
      new Point2D2(g.x + rightX, g.y + rightY)
    };
  }

  /**
   * Returns the position of p along the bottom side (index 0) and along the left side
   * (index 1), measured from the anchor.
   */
  private double[] toLocal(double px, double py) {
    double dx = px - x;
    double dy = py - y;
    return new double[] {-upY * dx + upX * dy, upX * dx + upY * dy};
  }

  /**
   * True if p lies in the box grown by eps on every side (shrunk for negative eps). Points on
   * the border count as inside.
   */
  public static boolean overlaps(Geometry g, Point2D2 p, double eps) {
    double[] local = g.toLocal(p.x, p.y);
    return local[0] >= -eps && local[0] <= g.width + eps
        && local[1] >= -eps && local[1] <= g.height + eps;
  }

  /**
   * True if the segment has a point in the box grown by eps on every side (shrunk for negative
   * eps). A box shrunk to a negative size overlaps nothing.
   */
  public static boolean overlaps(Geometry g, PathSegment s, double eps) {
    double w = g.width + 2.0 * eps;
    double h = g.height + 2.0 * eps;
    if (w < 0.0 || h < 0.0) {
      return false;
    }
    double[] a = g.toLocal(s.getStart().x, s.getStart().y);
    double[] b = g.toLocal(s.getEnd().x, s.getEnd().y);
    return PathSegment.rectIntersectsLine(-eps, -eps, w, h, a[0], a[1], b[0], b[1]);
  }

  /**
   * True if the rectangle and the box grown by eps on every side (shrunk for negative eps)
   * share a point.
   */
  public static boolean overlaps(Geometry g, DoubleRect r, double eps) {
    if (g.width + 2.0 * eps < 0.0 || g.height + 2.0 * eps < 0.0) {
      return false;
    }
    Point2D2[] box = corners(grown(g, eps));
    Point2D2[] rect = {
      new Point2D2(r.x, r.y), new Point2D2(r.x + r.width, r.y),
      new Point2D2(r.x + r.width, r.y + r.height), new Point2D2(r.x, r.y + r.height)
    };
    // separating axes: the sides of the rectangle and of the box
    double[][] axes = {{1.0, 0.0}, {0.0, 1.0}, {g.upX, g.upY}, {-g.upY, g.upX}};
    for (int i = 0; i < axes.length; i++) {
      if (separates(axes[i][0], axes[i][1], box, rect)) {
        return false;
      }
    }
    return true;
  }

  private static Geometry grown(Geometry g, double eps) {
    Geometry result = new Geometry(g);
    result.x += g.upY * eps - g.upX * eps;
    result.y += -g.upX * eps - g.upY * eps;
    result.width += 2.0 * eps;
    result.height += 2.0 * eps;
    return result;
  }

  private static boolean separates(double ax, double ay, Point2D2[] p, Point2D2[] q) {
    double minP = Double.POSITIVE_INFINITY;
    double maxP = Double.NEGATIVE_INFINITY;
    double minQ = Double.POSITIVE_INFINITY;
    double maxQ = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < p.length; i++) {
      double d = p[i].x * ax + p[i].y * ay;
      minP = Math.min(minP, d);
      maxP = Math.max(maxP, d);
    }
    for (int i = 0; i < q.length; i++) {
      double d = q[i].x * ax + q[i].y * ay;
      minQ = Math.min(minQ, d);
      maxQ = Math.max(maxQ, d);
    }
    return maxP < minQ || maxQ < minP;
  }

  public static boolean intersects(Geometry g, PathSegment s, double eps) {
    return overlaps(g, s, eps);
  }

  public static boolean isNear(Geometry g, Point2D2 p, double eps) {
    return overlaps(g, p, eps);
  }

  /**
   * True if p is at most eps away from the segment.
   */
  public static boolean isNearSegment(Point2D2 p, PathSegment s, double eps) {
    return GeometryUtil.distance(p.x, p.y, s.getStart().x, s.getStart().y,
        s.getEnd().x, s.getEnd().y) <= eps;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Geometry)) {
      return false;
    }
    Geometry g = (Geometry) other;
    return Double.compare(x, g.x) == 0 && Double.compare(y, g.y) == 0
        && Double.compare(width, g.width) == 0 && Double.compare(height, g.height) == 0
        && Double.compare(upX, g.upX) == 0 && Double.compare(upY, g.upY) == 0;
  }

  public int hashCode() {
    long bits = Double.doubleToLongBits(x);
    bits = bits * 31 + Double.doubleToLongBits(y);
    bits = bits * 31 + Double.doubleToLongBits(width);
    bits = bits * 31 + Double.doubleToLongBits(height);
    bits = bits * 31 + Double.doubleToLongBits(upX);
    bits = bits * 31 + Double.doubleToLongBits(upY);
    return (int) (bits ^ (bits >>> 32));
  }

  public String toString() {
    return "Geometry[anchor=(" + x + ", " + y + "), " + width + " x " + height
        + ", up=(" + upX + ", " + upY + ")]";
  }
}
