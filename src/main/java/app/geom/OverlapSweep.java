package app.geom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Finds the pairs among a collection of {@link BoundsProvider} objects whose rectangles share a
 * point, with a sweep over increasing x. Rectangles that only touch count as overlapping, so
 * listeners that need a proper overlap test again.
 */
public final class OverlapSweep {
  private OverlapSweep() {
  }

  /**
   * Reports every overlapping pair once to the listener. The first object of a pair is the one
   * whose rectangle starts further left (for equal starts, the one that comes first in the
   * collection).
   */
  public static void detect(Collection items, Listener listener) {
    int n = items.size();
    Object[] objects = items.toArray();
    final DoubleRect[] rects = new DoubleRect[n];
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++) {
      rects[i] = ((BoundsProvider) objects[i]).getBounds();
      order[i] = Integer.valueOf(i);
    }
    java.util.Arrays.sort(order, new Comparator() {
      public int compare(Object a, Object b) {
        return Double.compare(rects[((Integer) a).intValue()].x,
            rects[((Integer) b).intValue()].x);
      }
    });
    ArrayList active = new ArrayList();
    for (int k = 0; k < n; k++) {
      int current = order[k].intValue();
      DoubleRect r = rects[current];
      for (Iterator it = active.iterator(); it.hasNext();) {
        int other = ((Integer) it.next()).intValue();
        DoubleRect o = rects[other];
        if (o.x + o.width < r.x) {
          it.remove();
        } else if (o.y <= r.y + r.height && r.y <= o.y + o.height) {
          listener.onPair(objects[other], objects[current]);
        }
      }
      active.add(order[k]);
    }
  }

  public static void findOverlaps(Collection items, Listener listener) {
    detect(items, listener);
  }

  public static void sort(Collection items, Listener listener) {
    detect(items, listener);
  }
}
