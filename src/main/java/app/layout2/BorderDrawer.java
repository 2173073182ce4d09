/*
 * Wraps another Drawer and, only while its draw call runs, replaces the node maps under
 * NODE_BORDER_LEFT_KEY and NODE_BORDER_RIGHT_KEY with Flags objects built over the original maps,
 * then puts the originals back. During that call the graph is held in a field so that
 * computeBorderDistance can measure how far a node's ports extend past its sides. The border
 * setters reject negative distances and forward the rest, and setNodeMap only forwards.
 */
package app.layout2;

import app.geom.DoubleRect;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.NodeLabelLayout;

public class BorderDrawer implements Drawer {
   private Drawer delegate;
   private AbstractGraphLayout graph;

   public BorderDrawer(Drawer delegate) {
      this.delegate = delegate;
   }

   public void draw(AbstractGraphLayout g, NodeCollection[] layer, NodeMap layerID) {
      NodeMap leftBorderSource = g.getNodeMap(NODE_BORDER_LEFT_KEY);
      Flags leftBorderMap = new Flags(this, leftBorderSource, true);
      NodeMap rightBorderSource = g.getNodeMap(NODE_BORDER_RIGHT_KEY);
      Flags rightBorderMap = new Flags(this, rightBorderSource, false);
      // The graph must be set before the delegate runs, because computeBorderDistance reads this
      // field and has no graph outside a draw call.
      this.graph = g;
      g.setNodeMapData(NODE_BORDER_LEFT_KEY, leftBorderMap);
      g.setNodeMapData(NODE_BORDER_RIGHT_KEY, rightBorderMap);

      // The finally block restores the caller's maps and drops the graph even when the delegate
      // throws.
      try {
         this.delegate.draw(g, layer, layerID);
      } finally {
         this.graph = null;
         g.setNodeMapData(NODE_BORDER_LEFT_KEY, leftBorderSource);
         g.setNodeMapData(NODE_BORDER_RIGHT_KEY, rightBorderSource);
      }

   }

   /**
    * Returns the largest distance by which any port's bounding box extends beyond the node's left
    * or right side, and never less than 0. Example: a node with x=100 and width 50 and a port box
    * with x=90 and width 30 give 10 on the left and 0 on the right, since 120 does not pass 150.
    */
   protected double computeBorderDistance(Node2 n, boolean left) {
      NodeLayout nb = this.graph.getNodeBounds(n);
      NodeLabelLayout[] ports = this.graph.getNodePorts(n);
      if (ports != null && ports.length > 0) {
         double d = 0.0;

         for(int i = 0; i < ports.length; ++i) {
            DoubleRect portBounds = ports[i].getBounds().getBoundingBox();
            if (left) {
               d = Math.max(d, nb.getX() - portBounds.getX());
            } else {
               d = Math.max(d, portBounds.getX() + portBounds.getWidth() - (nb.getX() + nb.getWidth()));
            }
         }

         return d;
      } else {
         return 0.0;
      }
   }

   public void setNodeMap(IntMap nodemap) {
      this.delegate.setNodeMap(nodemap);
   }

   public void setRightBorder(double minDist) {
      if (minDist < 0.0) {
         throw new IllegalArgumentException("Minimum distance should be non-negative: " + minDist);
      } else {
         this.delegate.setRightBorder(minDist);
      }
   }

   public void setTopBorder(double minDist) {
      if (minDist < 0.0) {
         throw new IllegalArgumentException("Minimum distance should be non-negative: " + minDist);
      } else {
         this.delegate.setTopBorder(minDist);
      }
   }

   public void setBottomBorder(double minDist) {
      if (minDist < 0.0) {
         throw new IllegalArgumentException("Minimum distance should be non-negative: " + minDist);
      } else {
         this.delegate.setBottomBorder(minDist);
      }
   }

   public void setLeftBorder(double minDist) {
      if (minDist < 0.0) {
         throw new IllegalArgumentException("Minimum distance should be non-negative: " + minDist);
      } else {
         this.delegate.setLeftBorder(minDist);
      }
   }
}
