/*
 * Map view that reduces the directedness read for a key to a flag: exactly 0.0 (or -0.0) stays
 * 0.0, and anything else, NaN included, becomes 1.0.
 */
package app.layout.grouping;

import app.graph.NodeMap;
import app.util.ForwardingMap;

class DirectednessFunction extends ForwardingMap {
   private final NodeMap directedness;
   private final FilterManager filterManager;

   DirectednessFunction(FilterManager filterManager, NodeMap directedness) {
      this.filterManager = filterManager;
      this.directedness = directedness;
   }

   public double getDouble(Object key) {
      return this.directedness.getDouble(key) == 0.0 ? 0.0 : 1.0;
   }
}
