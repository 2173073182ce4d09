package app.layout2;

import app.graph.Node2;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * The border map a {@link BorderDrawer} hands its delegate: a node's border is the larger of the
 * value in the original map, if there is one, and how far the node's labels stick out on that
 * side.
 */
class Flags extends ForwardingMap {
   /**
    * Switch the layering steps test in their loops.
    */
   static int mode;

   private final BorderDrawer drawer;
   private final NodeMap source;
   private final boolean left;

   Flags(BorderDrawer drawer, NodeMap source, boolean left) {
      this.drawer = drawer;
      this.source = source;
      this.left = left;
   }

   public double getDouble(Object key) {
      double border = this.source == null ? 0 : this.source.getDouble(key);
      return Math.max(border, this.drawer.computeBorderDistance((Node2)key, this.left));
   }
}
