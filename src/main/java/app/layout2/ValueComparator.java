package app.layout2;

import java.util.Comparator;

import app.graph.NodeMap;
import app.util.MathUtil;

/**
 * Orders elements by their double value in the map, smallest first.
 */
class ValueComparator implements Comparator {
   private final NodeMap values;

   ValueComparator(NodeMap values) {
      this.values = values;
   }

   public int compare(Object o1, Object o2) {
      return MathUtil.compare(this.values.getDouble(o1), this.values.getDouble(o2));
   }
}
