/*
 * Orders objects that provide bounds by one key per object, taken from their bounds for a given
 * side. For WEST and NORTH a smaller left or top coordinate gives a smaller key. For EAST and
 * SOUTH the right or bottom edge is negated, so a larger far edge gives a smaller key. compare
 * ranks the two keys with MathUtil.compare.
 */
package app.layout.grid;

import java.util.Comparator;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.layout.PortSide;
import app.util.MathUtil;

class DirectionComparator implements Comparator {
  private final PortSide direction;

  DirectionComparator(final PortSide _direction) {
    super();
    this.direction = _direction;
  }

  /**
   * @see java.util.Comparator#compare(Object, Object)
   */
  public int compare(final Object o1, final Object o2) {
    return MathUtil.compare(getValue(o1), getValue(o2));
  }

  /**
   * Objects that are not a BoundsProvider fail on the cast. Any direction other than the four
   * sides falls through to the final throw.
   */
  private double getValue(final Object o) {
    final DoubleRect rect =
        ((BoundsProvider) o).getBounds();

    try {
      if (this.direction == PortSide.WEST) {
        // actual x position
        return rect.getX();
      }
    }
    catch (IllegalArgumentException e) {
      throw e;
    }

    try {
      // Example: right edges at 10 and 30 give keys -10 and -30, so the rectangle reaching to 30
      // gets the smaller key.
      if (this.direction == PortSide.EAST) {
        // negated right edge
        return -(rect.getX() + rect.getWidth());
      }
    }
    catch (IllegalArgumentException e) {
      throw e;
    }

    try {
      if (this.direction == PortSide.NORTH) {
        return rect.getY();
      }
    }
    catch (IllegalArgumentException e) {
      throw e;
    }

    try {
      if (this.direction == PortSide.SOUTH) {
        // negated bottom edge
        return -(rect.getY() + rect.getHeight());
      }
    }
    catch (IllegalArgumentException e) {
      throw e;
    }

    throw new IllegalArgumentException("Unknown direction: "+ this.direction);
  }
}
