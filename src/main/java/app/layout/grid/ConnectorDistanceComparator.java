/*
 * Orders connectors ascending by the overall distance stored for each one in a shared map, which
 * is read as a double on every comparison.
 */
package app.layout.grid;

import java.util.Comparator;
import app.graph.IntMap;
import app.util.MathUtil;

/**
 * Compares connectors by their overall distance.
 *
 */
class ConnectorDistanceComparator implements Comparator {

  private final IntMap connector2OverallDist;

  ConnectorDistanceComparator(Config outer, IntMap connector2OverallDist) {
    this.outer = outer;
    this.connector2OverallDist = connector2OverallDist;
  }

  public int compare(Object a, Object b) {
    // The map is read at comparison time, so changing distances between sorts changes later
    // orderings.
    return MathUtil.compare(connector2OverallDist.getDouble(a), connector2OverallDist.getDouble(b));
  }

  private final Config outer;
}
