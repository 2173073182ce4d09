package app.layout.grid;

import app.base.CellList;
import app.geom.GeoPoint;
import app.geom.LineSegment;
import app.geom.PairCallback;

class PairCollector implements PairCallback {
  private CellList pairs = new CellList();

  /**
   * Keeps only pairs whose segments actually intersect. The pair's weight is the sum of both
   * segment priorities.
   */
  public void visit(Object first, Object second) {
    PrioritizedSegment s1 = (PrioritizedSegment) first;
    PrioritizedSegment s2 = (PrioritizedSegment) second;
    int weight = s1.getPriority() + s2.getPriority();
    GeoPoint intr = LineSegment.intersect(s1, s2);
    if (intr != null) {
      pairs.add(new PartialPoint(intr, weight, s1, s2));
    }
  }

  public CellList getPairs() {
    return pairs;
  }
}
