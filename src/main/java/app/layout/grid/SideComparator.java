/*
 * Sorts bounds entries ascending by their left side when horizontal, or by their top side
 * otherwise.
 */
package app.layout.grid;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import app.util.MathUtil;
import app.geom.OverlapSweep;

class SideComparator implements Comparator {

  private final boolean horizontal;

  SideComparator(OverlapSweep outer, boolean horizontal) {
    this.outer = outer;
    this.horizontal = horizontal;
  }

  public int compare(Object a, Object b) {
    final Rectangle2D rectA = ((BoundsEntry) a).bounds;
    final Rectangle2D rectB = ((BoundsEntry) b).bounds;
    // Only minimum coordinates are compared, so entries starting at the same side tie regardless
    // of size; for example, x 5 width 10 and x 5 width 2 compare equal.
    final double sideA = this.horizontal ? rectA.getMinX() : rectA.getMinY();
    final double sideB = this.horizontal ? rectB.getMinX() : rectB.getMinY();
    return MathUtil.compare(sideA, sideB);
  }

  private final OverlapSweep outer;
}
