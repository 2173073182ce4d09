/*
 * Resolves a key through the helper's layered map first, and falls back to the extended label data
 * map only when the layered map has no entry for it.
 */
package app.layout3;

import app.graph.EdgeMap;
import app.util.ForwardingMap;

class LayeredDataMap extends ForwardingMap {
   private final LayoutHelper helper;
   private final EdgeMap extendedLabelData;

   LayeredDataMap(LayoutHelper helper, EdgeMap extendedLabelData) {
      this.helper = helper;
      this.extendedLabelData = extendedLabelData;
   }

   public Object get(Object key) {
      if (LayoutHelper.getLayeredMap(this.helper).get(key) != null) {
         key = LayoutHelper.getLayeredMap(this.helper).get(key);
      } else {
         key = this.extendedLabelData.get(key);
      }

      return key;
   }
}
