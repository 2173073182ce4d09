/*
 * Works in steps that must run in this order: the configured Layerer fills an int map with layer
 * numbers and returns the layer count, one layer is inserted per number, and each node is added to
 * the layer its number selects. The temporary int map is released at the end, and the dataMap
 * argument is not read.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.PointCursor;
import app.layout.AbstractGraphLayout;
import app.layout2.Layerer;

/**
 * Uses a Layerer to assign nodes to layers, fills the layer list, then reverses back the edges
 * the Layerer reversed.
 */
public class LayeredPlacer implements NodeAction {
   private Layerer config;

   /**
    * A null Layerer is rejected here and in setConfig, so apply calls it without a check.
    */
   public LayeredPlacer(final Layerer config) {
      if (config == null) {
         throw new IllegalArgumentException();
      } else {
         this.config = config;
      }
   }

   public void apply(final AbstractGraphLayout layout, final LayerList layers, final LayoutDataStore dataMap) {
      boolean flag = HierarchicLayouter.flag;
      EdgeGroup edgeGroup = new EdgeGroup();
      IntMap layerIndex = layout.createIntMap();
      // The Layerer collects the edges it reversed into edgeGroup. Node layer numbers must lie
      // between 0 and layerCount minus 1, because layers.getNode uses them as indices.
      int layerCount = this.config.assignLayers(layout, layerIndex, edgeGroup);

      for(int i = 0; i < layerCount; ++i) {
         // Each layer is inserted with type code 0 at position i, so a layer's position in the
         // list equals its number.
         layers.insertNode((byte)0, i);
         if (flag) {
            break;
         }
      }

      NodeCursor nodes = layout.getNodes();

      while(nodes.valid()) {
         Node2 node = nodes.node();
         Layer spec = layers.getNode(layerIndex.getInt(node));
         spec.addNode(node);
         nodes.next();
         if (flag) {
            break;
         }
      }

      PointCursor cell = edgeGroup.firstCell();

      // Edges the Layerer reversed get their direction back only after all nodes sit in their layers.
      while(cell != null) {
         Edge edge = (Edge)cell.value();
         layout.reverseEdge(edge);
         cell = cell.next();

         try {
            if (!flag) {
               continue;
            }
         } catch (IllegalArgumentException e) {
            throw e;
         }
         break;
      }

      layout.disposeIntMap(layerIndex);
   }

   /**
    * Same as {@link #apply(AbstractGraphLayout, LayerList, LayoutDataStore)}.
    */
   public void solve(final AbstractGraphLayout layout, final LayerList layers, final LayoutDataStore dataMap) {
      apply(layout, layers, dataMap);
   }

   public Layerer getConfig() {
      return this.config;
   }

   public void setConfig(final Layerer config) {
      if (config == null) {
         throw new IllegalArgumentException();
      } else {
         this.config = config;
      }
   }
}
