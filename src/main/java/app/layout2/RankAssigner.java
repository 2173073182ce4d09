package app.layout2;

import java.util.Comparator;

import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.util.MathUtil;

/**
 * Layers nodes by where they are: going down by the top of their boxes, a node opens a new layer
 * when it starts below the bottom of every node in the current layer, and joins it otherwise.
 * Edges that then point upwards are reversed and reported.
 */
class RankAssigner implements Layerer {
   public int assignLayers(final AbstractGraphLayout graph, IntMap layerIds, EdgeGroup reversedEdges) {
      Node2[] nodes = graph.getNodeArray();
      MathUtil.sort(nodes, new Comparator() {
         public int compare(Object o1, Object o2) {
            return MathUtil.compare(graph.getY((Node2)o1), graph.getY((Node2)o2));
         }
      });
      int layer = -1;
      double bottom = Double.NEGATIVE_INFINITY;
      for (int i = 0; i < nodes.length; i++) {
         double top = graph.getY(nodes[i]);
         if (layer < 0 || top >= bottom) {
            layer++;
            bottom = top + graph.getHeight(nodes[i]);
         } else {
            bottom = Math.max(bottom, top + graph.getHeight(nodes[i]));
         }
         layerIds.setInt(nodes[i], layer);
      }
      reversedEdges.addAll(OrderedKey.reversedEdges(graph, layerIds));
      return layer + 1;
   }
}
