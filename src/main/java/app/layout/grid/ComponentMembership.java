/*
 * Boolean node view that answers true for exactly the nodes contained in the captured LayoutNode
 * component.
 */
package app.layout.grid;

import app.graph.Node2;
import app.util.ForwardingMap;

final class ComponentMembership extends ForwardingMap
{
   private final /* synthetic */ LayoutNode val$component;
   private final /* synthetic */ Config this$0;
   
   ComponentMembership(Config circularLayouter, LayoutNode val$component) {
      this.this$0 = circularLayouter;
      this.val$component = val$component;
   }
   
   /**
    * The key is cast to Node2, so any other key type throws ClassCastException.
    */
   public boolean getBool(Object node) {
      return this.val$component.contains((Node2)node);
   }
}
