/*
 * Orders objects by their value in layerMap and, when those values are equal, by their value in
 * successSizeMap, comparing both with MathUtil.compare.
 */
package app.layout2;

import java.util.Comparator;

import app.graph.IntMap;
import app.util.MathUtil;

class LayerComparator implements Comparator {
   private final IntMap layerMap;
   private final IntMap successSizeMap;
   private final NodeOrderer orderer;

   LayerComparator(NodeOrderer orderer, IntMap layerMap, IntMap successSizeMap) {
      this.orderer = orderer;
      this.layerMap = layerMap;
      this.successSizeMap = successSizeMap;
   }

   public int compare(Object o1, Object o2) {
      int lC = MathUtil.compare(this.layerMap.getInt(o1), this.layerMap.getInt(o2));
      if (lC == 0) {
         lC = MathUtil.compare(this.successSizeMap.getInt(o1), this.successSizeMap.getInt(o2));
      }

      return lC;
   }
}
