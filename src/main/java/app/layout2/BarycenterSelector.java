package app.layout2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.util.MathUtil;
import layout.group.Guide;
import layout.hierarchic.sameLayer.HierarchicLayouter;
import layout.hierarchic.sameLayer.GraphKeys;
import layout.hierarchic.sameLayer.SequenceConstraintsMementoKey;

/**
 * Orders the nodes of each layer to reduce crossings. Starting from graph order, sweeps go down
 * and up the layers; each sorts a layer by the mean position of the nodes' neighbours in the layer
 * just handled. The order with the fewest crossings seen is kept.
 * <p>
 * Sequence constraints registered on the graph under {@link SequenceConstraintsMementoKey#memento}
 * are kept: a memento edge from one item to another puts the first before the second when both are
 * in the same layer. Items are named as for the layer constraints, by their
 * {@link Keys#NODE_ID_KEY} value or by the node itself.
 * <p>
 * With the grouping the graph holds under {@link HierarchicLayouter#GROUPING_SUPPORT_KEY}, the
 * members of each group follow each other in every layer, at every level of nesting: a group
 * sorts among the nodes and groups beside it by the mean key of its members in the layer. Before
 * the sweeps and after each, the groups that lie in one group take one order in all layers.
 */
public class BarycenterSelector implements NodeSelector {
   /**
    * The number of down and up sweep pairs.
    */
   private static final int SWEEPS = 4;

   public NodeCollection[] selectNodes(AbstractGraphLayout graph, IntMap layerIds, int layerCount) {
      List[] layers = new List[layerCount];
      for (int i = 0; i < layerCount; i++) {
         layers[i] = new ArrayList();
      }
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
         layers[layerIds.getInt(nc.node())].add(nc.node());
      }
      Map before = sequenceConstraints(graph, layerIds);
      NodeMap provider = graph.getNodeMap(HierarchicLayouter.GROUPING_SUPPORT_KEY);
      Guide grouping = provider == null ? null : (Guide)provider.get(graph);
      for (int i = 0; i < layerCount; i++) {
         layers[i] = keepConstraints(layers[i], before);
      }
      keepGroupOrder(layers, grouping, before);
      List[] best = copy(layers);
      int fewest = crossings(layers, layerIds);
      for (int sweep = 0; sweep < SWEEPS && fewest > 0; sweep++) {
         for (int i = 1; i < layerCount; i++) {
            layers[i] = sortByNeighbours(layers[i], layers[i - 1], i - 1, layerIds, before, grouping);
         }
         for (int i = layerCount - 2; i >= 0; i--) {
            layers[i] = sortByNeighbours(layers[i], layers[i + 1], i + 1, layerIds, before, grouping);
         }
         keepGroupOrder(layers, grouping, before);
         int count = crossings(layers, layerIds);
         if (count < fewest) {
            fewest = count;
            best = copy(layers);
         }
      }
      NodeCollection[] result = new NodeCollection[layerCount];
      for (int i = 0; i < layerCount; i++) {
         result[i] = new NodeCollection(best[i]);
      }
      return result;
   }

   /**
    * Sorts the layer by the mean position of each node's neighbours in the adjacent layer; a node
    * without such neighbours keeps its own position as its key.
    */
   private static List sortByNeighbours(List layer, List adjacent, int adjacentLayer, IntMap layerIds, Map before,
         Guide grouping) {
      HashMap positions = positions(adjacent);
      HashMap keys = new HashMap();
      for (int i = 0; i < layer.size(); i++) {
         Node2 node = (Node2)layer.get(i);
         double sum = 0;
         int count = 0;
         for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
            Node2 other = ec.edge().opposite(node);
            if (layerIds.getInt(other) == adjacentLayer && other != node) {
               sum += ((Integer)positions.get(other)).intValue();
               count++;
            }
         }
         keys.put(node, Double.valueOf(count > 0 ? sum / count : i));
      }
      return keepConstraints(sortByKeys(layer, keys, grouping, null), before);
   }

   /**
    * Puts the groups that lie in one group, or at the top, into one order in all layers: the order
    * of the mean place of their members, each place taken as a share of its layer. In each layer
    * the groups trade places to follow that order, and the members of each group come together.
    */
   private static void keepGroupOrder(List[] layers, Guide grouping, Map before) {
      HashMap places = new HashMap();
      for (int l = 0; l < layers.length; l++) {
         HashMap shares = new HashMap();
         for (int i = 0; i < layers[l].size(); i++) {
            shares.put(layers[l].get(i), Double.valueOf((i + 0.5) / layers[l].size()));
         }
         addTotals(places, layers[l], shares, grouping);
      }
      for (int l = 0; l < layers.length; l++) {
         layers[l] = keepConstraints(sortByKeys(layers[l], positions(layers[l]), grouping, places), before);
      }
   }

   /**
    * Sorts the layer by the keys of its nodes, the members of each group of the grouping together:
    * two nodes go by the node or group that holds each of them below the innermost group holding
    * both, a group by the mean key of its members in the layer. Equal keys keep the layer order.
    * With places, the groups that lie in one group first trade their keys to follow the order of
    * their places.
    */
   private static List sortByKeys(List layer, Map keys, final Guide grouping, Map places) {
      final HashMap totals = new HashMap();
      addTotals(totals, layer, keys, grouping);
      HashMap siblings = new HashMap();
      for (Object item : totals.keySet()) {
         if (places != null && !keys.containsKey(item)) {
            Node2 parent = grouping.getParent((Node2)item);
            if (siblings.get(parent) == null) {
               siblings.put(parent, new ArrayList());
            }
            ((List)siblings.get(parent)).add(item);
         }
      }
      for (Object value : siblings.values()) {
         List groups = (List)value;
         List keysOfGroups = new ArrayList();
         for (int k = 0; k < groups.size(); k++) {
            keysOfGroups.add(totals.get(groups.get(k)));
         }
         groups.sort(new MeanComparator(places));
         keysOfGroups.sort(new MeanComparator(null));
         for (int k = 0; k < groups.size(); k++) {
            totals.put(groups.get(k), keysOfGroups.get(k));
         }
      }
      List sorted = new ArrayList(layer);
      sorted.sort(new Comparator() {
         public int compare(Object a, Object b) {
            List pathA = path(grouping, (Node2)a);
            List pathB = path(grouping, (Node2)b);
            int i = 0;
            while (a != b && pathA.get(i) == pathB.get(i)) {
               i++;
            }
            return new MeanComparator(totals).compare(pathA.get(i), pathB.get(i));
         }
      });
      return sorted;
   }

   /**
    * Adds to the totals of each node of the layer and of each group that holds it the key of the
    * node; totals are the sum and the count of the keys, and the number of items with totals when
    * the item got its own.
    */
   private static void addTotals(Map totals, List layer, Map keys, Guide grouping) {
      for (int i = 0; i < layer.size(); i++) {
         for (Object item : path(grouping, (Node2)layer.get(i))) {
            if (totals.get(item) == null) {
               totals.put(item, new double[] {0, 0, totals.size()});
            }
            ((double[])totals.get(item))[0] += ((Number)keys.get(layer.get(i))).doubleValue();
            ((double[])totals.get(item))[1]++;
         }
      }
   }

   /**
    * The groups that hold the node, outermost first, and the node last.
    */
   private static List path(Guide grouping, Node2 node) {
      List path = new ArrayList();
      for (Node2 item = node; item != null; item = grouping == null ? null : grouping.getParent(item)) {
         path.add(0, item);
      }
      return path;
   }

   /**
    * Orders totals by their mean, then by the item count they were made at; with a map, it orders
    * the items by the totals the map holds for them.
    */
   private static final class MeanComparator implements Comparator {
      private final Map totals;

      MeanComparator(Map totals) {
         this.totals = totals;
      }

      public int compare(Object a, Object b) {
         double[] first = (double[])(this.totals == null ? a : this.totals.get(a));
         double[] second = (double[])(this.totals == null ? b : this.totals.get(b));
         int result = MathUtil.compare(first[0] / first[1], second[0] / second[1]);
         return result != 0 ? result : MathUtil.compare(first[2], second[2]);
      }
   }

   /**
    * Reorders the layer as little as needed for the constraints: it takes, again and again, the
    * first node whose constrained predecessors in the layer are all taken. Constraints that form a
    * cycle are given up on where they block.
    */
   private static List keepConstraints(List layer, Map before) {
      if (before.isEmpty()) {
         return layer;
      }
      List left = new ArrayList(layer);
      List result = new ArrayList();
      while (!left.isEmpty()) {
         int pick = 0;
         for (int i = 0; i < left.size(); i++) {
            if (!hasPredecessor(left.get(i), left, before)) {
               pick = i;
               break;
            }
         }
         result.add(left.remove(pick));
      }
      return result;
   }

   private static boolean hasPredecessor(Object node, List left, Map before) {
      for (int i = 0; i < left.size(); i++) {
         List successors = (List)before.get(left.get(i));
         if (successors != null && successors.contains(node)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Maps each node to the nodes of its layer that a sequence constraint puts after it.
    */
   private static Map sequenceConstraints(AbstractGraphLayout graph, IntMap layerIds) {
      HashMap before = new HashMap();
      NodeMap provider = graph.getDataProvider(SequenceConstraintsMementoKey.memento);
      Graph memento = provider == null ? null : (Graph)provider.get(graph);
      if (memento == null) {
         return before;
      }
      NodeMap ids = graph.getDataProvider(Keys.NODE_ID_KEY);
      Map items = (Map)memento.getDataProvider(GraphKeys.NODE_INDEX).get(null);
      HashMap nodesByItem = new HashMap();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
         Object key = ids == null ? nc.node() : ids.get(nc.node());
         Object item = items.get(key);
         if (item != null) {
            nodesByItem.put(item, nc.node());
         }
      }
      for (EdgeCursor ec = memento.edges(); ec.ok(); ec.next()) {
         Node2 first = (Node2)nodesByItem.get(ec.edge().source());
         Node2 second = (Node2)nodesByItem.get(ec.edge().target());
         if (first != null && second != null && layerIds.getInt(first) == layerIds.getInt(second)) {
            List successors = (List)before.get(first);
            if (successors == null) {
               successors = new ArrayList();
               before.put(first, successors);
            }
            successors.add(second);
         }
      }
      return before;
   }

   /**
    * Counts the pairs of edges between adjacent layers that cross.
    */
   private static int crossings(List[] layers, IntMap layerIds) {
      int count = 0;
      for (int i = 0; i + 1 < layers.length; i++) {
         HashMap positions = positions(layers[i + 1]);
         List edges = new ArrayList();
         for (int k = 0; k < layers[i].size(); k++) {
            Node2 node = (Node2)layers[i].get(k);
            for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
               Node2 other = ec.edge().opposite(node);
               if (layerIds.getInt(other) == i + 1) {
                  edges.add(new int[] {k, ((Integer)positions.get(other)).intValue()});
               }
            }
         }
         for (int a = 0; a < edges.size(); a++) {
            int[] e = (int[])edges.get(a);
            for (int b = a + 1; b < edges.size(); b++) {
               int[] f = (int[])edges.get(b);
               if ((e[0] - f[0]) * (e[1] - f[1]) < 0) {
                  count++;
               }
            }
         }
      }
      return count;
   }

   private static HashMap positions(List layer) {
      HashMap positions = new HashMap();
      for (int i = 0; i < layer.size(); i++) {
         positions.put(layer.get(i), Integer.valueOf(i));
      }
      return positions;
   }

   private static List[] copy(List[] layers) {
      List[] result = new List[layers.length];
      for (int i = 0; i < layers.length; i++) {
         result[i] = new ArrayList(layers[i]);
      }
      return result;
   }
}
