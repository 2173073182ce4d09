package app.layout2;

import app.graph.IntMap;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Shifts layers so that they start at 0.
 */
class LayerNormalizer {
   /**
    * Gives each node its source layer minus the smallest source layer and returns the number of
    * layers. For example, layers {-1, 2, 2, 5} become {0, 3, 3, 6} and 7 is returned. source and
    * target may be the same map. Layers between stay empty, so that distances between layers are
    * kept.
    */
   int normalize(AbstractGraphLayout graph, NodeMap source, IntMap target) {
      if (graph.isEmpty()) {
         return 0;
      }
      int min = Integer.MAX_VALUE;
      int max = Integer.MIN_VALUE;
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
         min = Math.min(min, source.getInt(nc.node()));
         max = Math.max(max, source.getInt(nc.node()));
      }
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
         target.setInt(nc.node(), source.getInt(nc.node()) - min);
      }
      return max - min + 1;
   }
}
