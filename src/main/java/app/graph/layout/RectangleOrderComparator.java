package app.graph.layout;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

/**
 * Orders boxes by ascending x, with ties broken by ascending y, so that boxes of one column follow
 * each other from top to bottom. Both arguments must be Rectangle2D.Double or the cast throws.
 */
class RectangleOrderComparator implements Comparator {
  private final OrthogonalLayouter owner;

  RectangleOrderComparator(OrthogonalLayouter owner) {
    this.owner = owner;
  }

  public int compare(Object o1, Object o2) {
    Rectangle2D.Double r1 = (Rectangle2D.Double) o1;
    Rectangle2D.Double r2 = (Rectangle2D.Double) o2;
    int res = app.util.MathUtil.compare(r1.x, r2.x);
    if (res == 0) {
      return app.util.MathUtil.compare(r1.y, r2.y);
    }
    return res;
  }
}
