package app.route.connector;

import app.layout.EdgeRoute;
import app.util.MathUtil;
import java.util.Comparator;

/**
 * Orders the labels of a box by where they lie now, left to right and then top to bottom, or
 * the other way round for a route that runs against its edge.
 */
class PortOrder implements Comparator {
  private final boolean reversed;

  PortOrder(boolean reversed) {
    this.reversed = reversed;
  }

  public int compare(Object o1, Object o2) {
    EdgeRoute a = (EdgeRoute) o1;
    EdgeRoute b = (EdgeRoute) o2;
    int order = MathUtil.compare(a.getX(), b.getX());
    if (order == 0) {
      order = MathUtil.compare(a.getY(), b.getY());
    }
    return reversed ? -order : order;
  }
}
