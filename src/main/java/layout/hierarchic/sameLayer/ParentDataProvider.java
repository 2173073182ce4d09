/*
 * Map view that returns an item's original parent: null when the item is flagged as a parent root
 * or no parent map was given, otherwise the value origNode2Parent holds for it.
 */
package layout.hierarchic.sameLayer;

import app.graph.IntMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

class ParentDataProvider extends ForwardingMap {
   private final IntMap node2IsParentRoot;
   private final NodeMap origNode2Parent;
   private final HierarchicLayouter outer;

   ParentDataProvider(HierarchicLayouter layouter, IntMap node2IsParentRoot, NodeMap origNode2Parent) {
      this.outer = layouter;
      this.node2IsParentRoot = node2IsParentRoot;
      this.origNode2Parent = origNode2Parent;
   }

   public Object get(Object item) {
      return !this.node2IsParentRoot.getBool(item) && this.origNode2Parent != null ? this.origNode2Parent.get(item) : null;
   }
}
