package app.geom;

/**
 * The four distances by which a box is padded: top, left, bottom and right.
 */
public class Insets {
  public double top;

  public double left;

  public double bottom;

  public double right;

  public Insets(double top, double left, double bottom, double right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  /**
   * Reads insets from a stored value: an Insets is returned as it is, a java.awt.Insets is
   * copied and a Number gives the same distance on every side. Any other value, and null, give
   * null.
   */
  public static Insets from(Object value) {
    if (value instanceof Insets) {
      return (Insets) value;
    }
    if (value instanceof java.awt.Insets) {
      java.awt.Insets awt = (java.awt.Insets) value;
      return new Insets(awt.top, awt.left, awt.bottom, awt.right);
    }
    if (value instanceof Number) {
      double d = ((Number) value).doubleValue();
      return new Insets(d, d, d, d);
    }
    return null;
  }

  public static Insets of(Object value) {
    return from(value);
  }

  public String toString() {
    return "[top=" + top + ", left=" + left + ", bottom=" + bottom + ", right=" + right + "]";
  }
}
