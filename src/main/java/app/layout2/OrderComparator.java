package app.layout2;

import java.util.Comparator;

import app.graph.IntMap;
import app.util.MathUtil;

/**
 * Orders nodes by layer, the deepest first, so that a node is handled after the nodes below it.
 */
class OrderComparator implements Comparator {
   private final NodeOrderer orderer;
   private final IntMap layerMap;

   OrderComparator(NodeOrderer orderer, IntMap layerMap) {
      this.orderer = orderer;
      this.layerMap = layerMap;
   }

   public int compare(Object o1, Object o2) {
      return MathUtil.compare(this.layerMap.getInt(o2), this.layerMap.getInt(o1));
   }
}
