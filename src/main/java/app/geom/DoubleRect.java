package app.geom;

/**
 * An immutable axis-parallel rectangle given by its top-left corner (x, y), its width and its
 * height. y grows downwards, so the top side is at y and the bottom side at y + height.
 */
public class DoubleRect {
  public final double x;

  public final double y;

  public final double width;

  public final double height;

  public DoubleRect(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Creates the rectangle with the given top-left corner and size.
   */
  public DoubleRect(Point2D2 location, Bounds size) {
    this(location.x, location.y, size.width, size.height);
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

  public double getWidth() {
    return width;
  }

  public double width() {
    return getWidth();
  }

  public double getHeight() {
    return height;
  }

  public double height() {
    return getHeight();
  }

  public double getMaxX() {
    return x + width;
  }

  public double getMaxY() {
    return y + height;
  }

  /**
   * Returns the top-left corner.
   */
  public Point2D2 getLocation() {
    return new Point2D2(x, y);
  }

  public Point2D2 getCenter() {
    return new Point2D2(x + width * 0.5, y + height * 0.5);
  }

  /**
   * Returns the size of this rectangle.
   */
  public Bounds getBounds() {
    return new Bounds(width, height);
  }

  /**
   * True if the point lies inside or on the border.
   */
  public boolean contains(Point2D2 p) {
    return contains(x, y, width, height, p.x, p.y);
  }

  /**
   * True if the other rectangle lies inside this one; shared borders count as inside, so every
   * rectangle contains itself.
   */
  public boolean contains(DoubleRect r) {
    return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
  }

  /**
   * True if (px, py) lies inside or on the border of the rectangle (x, y, w, h).
   */
  public static boolean contains(double x, double y, double w, double h, double px, double py) {
    return contains(x, y, w, h, px, py, true);
  }

  /**
   * True if (px, py) lies inside the rectangle (x, y, w, h). The border counts as inside only
   * when closed is set.
   */
  public static boolean contains(double x, double y, double w, double h, double px, double py,
      boolean closed) {
    if (closed) {
      return px >= x && px <= x + w && py >= y && py <= y + h;
    }
    return px > x && px < x + w && py > y && py < y + h;
  }

  /**
   * True if the interiors of the two rectangles share a point. Rectangles that only touch along
   * a border do not intersect.
   */
  public boolean intersects(DoubleRect r) {
    return intersects(this, r);
  }

  public static boolean intersects(DoubleRect a, DoubleRect b) {
    return a.x < b.x + b.width && b.x < a.x + a.width
        && a.y < b.y + b.height && b.y < a.y + a.height;
  }

  public static boolean overlaps(DoubleRect a, DoubleRect b) {
    return intersects(a, b);
  }

  public static boolean intersectRects(DoubleRect a, DoubleRect b) {
    return intersects(a, b);
  }

  /**
   * Returns the length of the shortest line between the two rectangles, 0 when they touch or
   * overlap.
   */
  public double distanceTo(DoubleRect r) {
    double dx = Math.max(0.0, Math.max(r.x - (x + width), x - (r.x + r.width)));
    double dy = Math.max(0.0, Math.max(r.y - (y + height), y - (r.y + r.height)));
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns the distance from the point to the rectangle, 0 for points inside or on the border.
   */
  public double distanceTo(Point2D2 p) {
    double dx = Math.max(0.0, Math.max(p.x - (x + width), x - p.x));
    double dy = Math.max(0.0, Math.max(p.y - (y + height), y - p.y));
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns the smallest integer rectangle that encloses this one.
   */
  public java.awt.Rectangle toRectangle() {
    int left = (int) Math.floor(x);
    int top = (int) Math.floor(y);
    int right = (int) Math.ceil(x + width);
    int bottom = (int) Math.ceil(y + height);
    return new java.awt.Rectangle(left, top, right - left, bottom - top);
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof DoubleRect)) {
      return false;
    }
    DoubleRect r = (DoubleRect) other;
    return Double.compare(x, r.x) == 0 && Double.compare(y, r.y) == 0
        && Double.compare(width, r.width) == 0 && Double.compare(height, r.height) == 0;
  }

  public int hashCode() {
    long bits = Double.doubleToLongBits(x);
    bits = bits * 31 + Double.doubleToLongBits(y);
    bits = bits * 31 + Double.doubleToLongBits(width);
    bits = bits * 31 + Double.doubleToLongBits(height);
    return (int) (bits ^ (bits >>> 32));
  }

  public String toString() {
    return "[" + x + ", " + y + ", " + width + " x " + height + "]";
  }
}
