/*
 * Holds an immutable width and height, with two getters per dimension that return the same field,
 * plus value equality and hashing over both dimensions.
 */
package app.geom;

/**
 * An immutable width and height.
 */
public class Bounds {
  public final double width;

  public final double height;

  public Bounds(double width, double height) {
    this.width = width;
    this.height = height;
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

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Bounds)) {
      return false;
    }
    Bounds b = (Bounds) other;
    // Double.compare makes NaN sizes equal to each other and keeps 0.0 apart from -0.0.
    return Double.compare(width, b.width) == 0 && Double.compare(height, b.height) == 0;
  }

  public int hashCode() {
    // Raw bits of both dimensions are mixed, then folded to 32 bits, so sizes that are equal under
    // Double.compare hash alike.
    long bits = Double.doubleToLongBits(width) * 31 + Double.doubleToLongBits(height);
    return (int) (bits ^ (bits >>> 32));
  }

  public String toString() {
    return "[" + width + " x " + height + "]";
  }
}
