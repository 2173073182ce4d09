package app.layout2;

import app.algo.RankSolver;
import app.algo.TopologicalSort;
import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Layers a graph after breaking its cycles: the edges that close a cycle in a depth-first walk
 * are reversed and reported. In mode 0 every node goes right below its deepest predecessor; in
 * any other mode the layers make the edges as short as possible in total.
 */
public class DefaultLayerer implements Layerer {
   private byte mode;

   public void setMode(byte mode) {
      this.mode = mode;
   }

   public int assignLayers(AbstractGraphLayout graph, IntMap layerIds, EdgeGroup reversedEdges) {
      OrderedKey.reverseCycles(graph, reversedEdges);
      if (this.mode != 0) {
         return RankSolver.solve(graph, layerIds, null, null);
      }
      int layerCount = 0;
      for (NodeCursor nc = TopologicalSort.compute(graph).nodeCursor(); nc.ok(); nc.next()) {
         Node2 node = nc.node();
         int layer = 0;
         for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
            if (e.source() != node) {
               layer = Math.max(layer, layerIds.getInt(e.source()) + 1);
            }
         }
         layerIds.setInt(node, layer);
         layerCount = Math.max(layerCount, layer + 1);
      }
      return layerCount;
   }
}
