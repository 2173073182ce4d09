/*
 * Sorts rendezvous points first by distance bands around an optional center, then with more
 * attached segments first, then by lower layer.
 */
package app.layout.grid;

import java.util.Comparator;
import app.util.MathUtil;
import app.util.OrderedKey;
import app.geom.Point2D2;

/**
 * Internal comparator responsible for sorting all occurring
 * rendezvous points.
 *
 */
class PartialComparator implements Comparator, OrderedKey {

  PartialComparator(RouteGraph outer) {
    this.outer = outer;
    this.center = null;
  }

  PartialComparator(RouteGraph outer, double centerX, double centerY) {
    this.outer = outer;
    this.center = new Point2D2(centerX, centerY);
  }

  public int compare(Object left, Object right) {
    final double cellSize = RouteGraph.getCellSize(outer);
    // The band width shrinks as cells grow. With cell size 10 it is 5, so distances 12 and 14 both
    // fall into band 2 and tie.
    double rayEpsilon = 50.0 / cellSize;

    PartialPoint a = (PartialPoint) left;
    PartialPoint b = (PartialPoint) right;

    // Without a center both distances are 0, so every point shares band 0 and only the later keys
    // decide the order.
    final double distA = center != null ? Point2D2.distance(center.x, center.y, a.x, a.y) : 0;
    final double distB = center != null ? Point2D2.distance(center.x, center.y, b.x, b.y) : 0;
    final int levelA = (int) Math.floor(distA / rayEpsilon);
    final int levelB = (int) Math.floor(distB / rayEpsilon);
    if (levelA < levelB) {
      return -1;
    }
    if (levelA > levelB) {
      return 1;
    }

    // Right is compared against left so that points holding more items come first.
    int order = MathUtil.compare(((PartialPoint) right).items.size(), ((PartialPoint) left).items.size());
    if (order != 0) {
      return order;
    }
    return MathUtil.compare(((PartialPoint) left).layer, ((PartialPoint) right).layer);
  }

  private final RouteGraph outer;

  private Point2D2 center;
}
