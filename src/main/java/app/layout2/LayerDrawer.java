package app.layout2;

import java.util.HashMap;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Places the layers one below the other and the nodes of a layer from left to right in their
 * order, without overlap. The nodes of a layer are centered on one horizontal line. Going down and
 * up the layers a few times, each node moves towards the mean x of its neighbours in the layer
 * just placed, as far as the free space next to it allows.
 * <p>
 * A node keeps its left border free on its left and its right border on its right, so two nodes
 * of a layer are at least the right border plus the left border apart. The maps under
 * {@link #NODE_BORDER_LEFT_KEY} and {@link #NODE_BORDER_RIGHT_KEY} add room on a node's side. The
 * bottom border plus the top border keep the layers apart. The node extents around the center come
 * from {@link PositiveWeightFunction} and {@link HalfSizeAccessor} (left and right), and from
 * {@link NegativeWeightFunction} and {@link HalfLengthAccessor} (top and bottom).
 */
public class LayerDrawer implements Drawer {
   private static final int SWEEPS = 4;

   private final NodeMap leftExtent = new PositiveWeightFunction();
   private final NodeMap rightExtent = new HalfSizeAccessor();
   private final NodeMap topExtent = new NegativeWeightFunction();
   private final NodeMap bottomExtent = new HalfLengthAccessor();

   private double leftBorder = 10;
   private double rightBorder = 10;
   private double topBorder = 20;
   private double bottomBorder = 20;
   private IntMap bendNodes;

   /**
    * Nodes with a true value in the map are bends of long edges; they keep half the borders.
    */
   public void setNodeMap(IntMap nodeMap) {
      this.bendNodes = nodeMap;
   }

   public void setLeftBorder(double minDist) {
      this.leftBorder = minDist;
   }

   public void setRightBorder(double minDist) {
      this.rightBorder = minDist;
   }

   public void setTopBorder(double minDist) {
      this.topBorder = minDist;
   }

   public void setBottomBorder(double minDist) {
      this.bottomBorder = minDist;
   }

   public void draw(AbstractGraphLayout graph, NodeCollection[] layers, NodeMap layerIds) {
      // Everything the node extents depend on is read before a node moves.
      NodeMap leftMap = graph.getNodeMap(NODE_BORDER_LEFT_KEY);
      NodeMap rightMap = graph.getNodeMap(NODE_BORDER_RIGHT_KEY);
      HashMap index = new HashMap();
      Node2[][] nodes = new Node2[layers.length][];
      double[][] left = new double[layers.length][];
      double[][] right = new double[layers.length][];
      double[] top = new double[layers.length];
      double[] bottom = new double[layers.length];
      for (int l = 0; l < layers.length; l++) {
         int size = layers[l].size();
         nodes[l] = new Node2[size];
         left[l] = new double[size];
         right[l] = new double[size];
         int i = 0;
         for (NodeCursor nc = layers[l].nodeCursor(); nc.ok(); nc.next(), i++) {
            Node2 n = nc.node();
            double share = this.bendNodes != null && this.bendNodes.getBool(n) ? 0.5 : 1;
            nodes[l][i] = n;
            index.put(n, Integer.valueOf(i));
            left[l][i] = -this.leftExtent.getDouble(n) + share * this.leftBorder
                  + (leftMap == null ? 0 : leftMap.getDouble(n));
            right[l][i] = this.rightExtent.getDouble(n) + share * this.rightBorder
                  + (rightMap == null ? 0 : rightMap.getDouble(n));
            top[l] = Math.max(top[l], -this.topExtent.getDouble(n));
            bottom[l] = Math.max(bottom[l], this.bottomExtent.getDouble(n));
         }
      }

      double[][] x = new double[layers.length][];
      for (int l = 0; l < layers.length; l++) {
         x[l] = new double[nodes[l].length];
         for (int i = 1; i < x[l].length; i++) {
            x[l][i] = x[l][i - 1] + right[l][i - 1] + left[l][i];
         }
      }
      for (int sweep = 0; sweep < SWEEPS; sweep++) {
         for (int l = 1; l < layers.length; l++) {
            place(x[l], wishes(nodes[l], x, l, l - 1, layerIds, index), left[l], right[l]);
         }
         for (int l = layers.length - 2; l >= 0; l--) {
            place(x[l], wishes(nodes[l], x, l, l + 1, layerIds, index), left[l], right[l]);
         }
      }

      // The drawing starts at 0 on both axes.
      double minX = Double.MAX_VALUE;
      for (int l = 0; l < layers.length; l++) {
         for (int i = 0; i < x[l].length; i++) {
            minX = Math.min(minX, x[l][i] + this.leftExtent.getDouble(nodes[l][i]));
         }
      }
      double y = 0;
      for (int l = 0; l < layers.length; l++) {
         if (l > 0) {
            y += bottom[l - 1] + this.bottomBorder + this.topBorder;
         }
         y += top[l];
         for (int i = 0; i < x[l].length; i++) {
            graph.setCenterXY(nodes[l][i], x[l][i] - minX, y);
         }
      }
   }

   /**
    * The x each node of layer l would like: the mean x of its neighbours in layer other, or its own
    * x without such neighbours.
    */
   private static double[] wishes(Node2[] layer, double[][] x, int l, int other, NodeMap layerIds,
         HashMap index) {
      double[] wish = new double[layer.length];
      for (int i = 0; i < layer.length; i++) {
         double sum = 0;
         int count = 0;
         for (EdgeCursor ec = layer[i].edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node2 neighbour = e.opposite(layer[i]);
            if (layerIds.getInt(neighbour) == other && neighbour != layer[i]) {
               sum += x[other][((Integer)index.get(neighbour)).intValue()];
               count++;
            }
         }
         wish[i] = count > 0 ? sum / count : x[l][i];
      }
      return wish;
   }

   /**
    * Moves the nodes of a layer as near to their wishes as their order and spacing allow: the mean
    * of pushing them apart to the right and to the left, which keeps the spacing of both.
    */
   private static void place(double[] x, double[] wish, double[] left, double[] right) {
      int n = x.length;
      if (n == 0) {
         return;
      }
      double[] toRight = new double[n];
      double[] toLeft = new double[n];
      toRight[0] = wish[0];
      for (int i = 1; i < n; i++) {
         toRight[i] = Math.max(wish[i], toRight[i - 1] + right[i - 1] + left[i]);
      }
      toLeft[n - 1] = wish[n - 1];
      for (int i = n - 2; i >= 0; i--) {
         toLeft[i] = Math.min(wish[i], toLeft[i + 1] - right[i] - left[i + 1]);
      }
      for (int i = 0; i < n; i++) {
         x[i] = (toRight[i] + toLeft[i]) / 2;
      }
   }
}
