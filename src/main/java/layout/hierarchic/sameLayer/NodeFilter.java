/*
 * Boolean view of the selector: getBool reports whether the item, cast to Node2, is selected.
 */
package layout.hierarchic.sameLayer;

import app.graph.Node2;
import app.util.ForwardingMap;

class NodeFilter extends ForwardingMap {
   private final NodeSelector outer;

   NodeFilter(NodeSelector selector) {
      this.outer = selector;
   }

   public boolean getBool(Object item) {
      return this.outer.isSelected((Node2)item);
   }
}
