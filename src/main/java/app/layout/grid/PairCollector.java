/*
 * Collects the intersection points of reported segment pairs, each tagged with both segments and
 * the sum of their priorities; pairs that do not intersect are dropped.
 */
package app.layout.grid;

import app.graph.ItemList;
import app.geom.Point2D2;
import app.geom.PathSegment;
import app.geom.Listener;

class PairCollector implements Listener {
  private ItemList pairs = new ItemList();

  public void onPair(Object first, Object second) {
    PrioritizedSegment s1 = (PrioritizedSegment) first;
    PrioritizedSegment s2 = (PrioritizedSegment) second;
    // Example: priorities 2 and 3 give weight 5.
    int weight = s1.getPriority() + s2.getPriority();
    Point2D2 intr = PathSegment.intersect(s1, s2);
    if (intr != null) {
      pairs.add(new PartialPoint(intr, weight, s1, s2));
    }
  }

  public ItemList getPairs() {
    return pairs;
  }
}
