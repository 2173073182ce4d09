package app.layout2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import layout.group.Guide;
import layout.hierarchic.sameLayer.HierarchicLayouter;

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
 * <p>
 * With the grouping the graph holds under {@link HierarchicLayouter#GROUPING_SUPPORT_KEY}, the
 * members of a group keep their borders and one border more per group level round them as the
 * group's box, and the other nodes of its layers keep off that box.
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

      keepOffGroups(graph, nodes, x, left, right);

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
    * Moves nodes right, as little as needed, so that no node lies in the box of a group it is not
    * in, with the grouping the graph holds under {@link HierarchicLayouter#GROUPING_SUPPORT_KEY}.
    * A group's box holds the borders of its members and one border more for each group between.
    * In each layer that holds members of a group, the nearest node after them keeps right of the
    * box and the nearest node before them keeps left of it; where that node lies in a group beside
    * the group, the two boxes keep apart. Bends of long edges take no part.
    */
   private void keepOffGroups(AbstractGraphLayout graph, Node2[][] nodes, double[][] x, double[][] left,
         double[][] right) {
      NodeMap provider = graph.getNodeMap(HierarchicLayouter.GROUPING_SUPPORT_KEY);
      if (provider == null) {
         return;
      }
      Guide grouping = (Guide)provider.get(graph);
      // Each group with the layer, the index and the depth below the group of each member.
      HashMap members = new HashMap();
      int count = 0;
      for (int l = 0; l < nodes.length; l++) {
         count += nodes[l].length;
         for (int i = 0; i < nodes[l].length; i++) {
            int depth = 1;
            for (Node2 group = isBend(nodes[l][i]) ? null : grouping.getParent(nodes[l][i]); group != null;
                  group = grouping.getParent(group), depth++) {
               if (members.get(group) == null) {
                  members.put(group, new ArrayList());
               }
               ((List)members.get(group)).add(new int[] {l, i, depth});
            }
         }
      }
      // Each bound as from layer, from index, to layer, to index and the least distance between.
      List bounds = new ArrayList();
      HashSet pairs = new HashSet();
      for (Object group : members.keySet()) {
         List list = (List)members.get(group);
         int[] first = new int[nodes.length];
         int[] last = new int[nodes.length];
         Arrays.fill(first, Integer.MAX_VALUE);
         Arrays.fill(last, -1);
         for (int k = 0; k < list.size(); k++) {
            int[] member = (int[])list.get(k);
            first[member[0]] = Math.min(first[member[0]], member[1]);
            last[member[0]] = Math.max(last[member[0]], member[1]);
         }
         for (int l = 0; l < nodes.length; l++) {
            if (last[l] < 0) {
               continue;
            }
            int after = last[l] + 1;
            while (after < nodes[l].length && isBend(nodes[l][after])) {
               after++;
            }
            int before = first[l] - 1;
            while (before >= 0 && isBend(nodes[l][before])) {
               before--;
            }
            if (after < nodes[l].length) {
               Node2 beside = beside(grouping, (Node2)group, nodes[l][after]);
               if (pairs.add(Arrays.asList(group, beside))) {
                  keepApart(bounds, list, besideMembers(members, beside, l, after), left, right);
               }
            }
            if (before >= 0) {
               Node2 beside = beside(grouping, (Node2)group, nodes[l][before]);
               if (pairs.add(Arrays.asList(beside, group))) {
                  keepApart(bounds, besideMembers(members, beside, l, before), list, left, right);
               }
            }
         }
      }
      // Pushing right until every bound and the spacing within the layers hold takes at most one
      // pass per node. Bounds that no placement keeps, as where the layer order puts a node
      // between the members of a group, go on pushing: then the nodes keep their places.
      double[][] start = new double[nodes.length][];
      for (int l = 0; l < nodes.length; l++) {
         start[l] = x[l].clone();
      }
      boolean moved = !bounds.isEmpty();
      for (int pass = 0; moved && pass <= count; pass++) {
         moved = false;
         for (int k = 0; k < bounds.size(); k++) {
            double[] bound = (double[])bounds.get(k);
            moved |= push(x[(int)bound[2]], (int)bound[3], x[(int)bound[0]][(int)bound[1]] + bound[4]);
         }
         for (int l = 0; l < nodes.length; l++) {
            for (int i = 1; i < nodes[l].length; i++) {
               moved |= push(x[l], i, x[l][i - 1] + right[l][i - 1] + left[l][i]);
            }
         }
      }
      if (moved) {
         for (int l = 0; l < nodes.length; l++) {
            x[l] = start[l];
         }
      }
   }

   /**
    * The group or node that holds the node, or is the node, and lies in the same group as the
    * given group; the node itself when there is none.
    */
   private static Node2 beside(Guide grouping, Node2 group, Node2 node) {
      for (Node2 holder = node; holder != null; holder = grouping.getParent(holder)) {
         if (grouping.getParent(holder) == grouping.getParent(group)) {
            return holder;
         }
      }
      return node;
   }

   /**
    * The members of the given group, or the node at index i of layer l alone when it is no group.
    */
   private static List besideMembers(HashMap members, Node2 beside, int l, int i) {
      List list = (List)members.get(beside);
      return list != null ? list : Collections.singletonList(new int[] {l, i, 1});
   }

   /**
    * Adds the bounds that keep each of the right items, given as layer, index and depth below
    * their group, right of each of the left ones, with a border more for each group between;
    * none where the layer order puts a right item before a left one.
    */
   private void keepApart(List bounds, List lefts, List rights, double[][] left, double[][] right) {
      for (int a = 0; a < lefts.size(); a++) {
         for (int b = 0; b < rights.size(); b++) {
            int[] from = (int[])lefts.get(a);
            int[] to = (int[])rights.get(b);
            if (from[0] == to[0] && to[1] < from[1]) {
               return;
            }
         }
      }
      for (int a = 0; a < lefts.size(); a++) {
         for (int b = 0; b < rights.size(); b++) {
            int[] from = (int[])lefts.get(a);
            int[] to = (int[])rights.get(b);
            bounds.add(new double[] {from[0], from[1], to[0], to[1], right[from[0]][from[1]] + left[to[0]][to[1]]
                  + (from[2] - 1) * this.rightBorder + (to[2] - 1) * this.leftBorder});
         }
      }
   }

   /**
    * Moves x[i] right to least if it lies left of it; true when it moved.
    */
   private static boolean push(double[] x, int i, double least) {
      if (x[i] >= least) {
         return false;
      }
      x[i] = least;
      return true;
   }

   private boolean isBend(Node2 node) {
      return this.bendNodes != null && this.bendNodes.getBool(node);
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
