/*
 * Orders routes by BendAdjuster.compare of their totals in totalDistances, keyed by route key. On
 * a tie, non-fixed routes come before fixed ones, and remaining ties put the longer route first
 * because the length comparison is negated.
 */
package app.graph.layout;

import java.util.Comparator;

import app.graph.IntMap;

class EdgeDistanceComparator implements Comparator {
  private final IntMap totalDistances;
  private final BusRouterBase router;

  EdgeDistanceComparator(BusRouterBase router, IntMap totalDistances) {
    this.router = router;
    this.totalDistances = totalDistances;
  }
  
  public int compare(Object obj1, Object obj2) {
    Route route1 = (Route)obj1;
    Route route2 = (Route)obj2;
    int result = BendAdjuster.compare(totalDistances.getDouble(route1.getKey()), totalDistances.getDouble(route2.getKey())); 
    if (result != 0) {
      return result;
    }
    if (route1.isFixed() != route2.isFixed()) {
      return route2.isFixed() ? -1 : 1;
    }
    return -BendAdjuster.compare(route1.getLength(), route2.getLength());
  }
}
