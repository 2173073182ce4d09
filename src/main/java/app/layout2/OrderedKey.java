package app.layout2;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.algo.Traversal;
import app.graph.Graph;
import app.graph.NodeMap;

/**
 * Turns edges so that a layering can follow them: the edges that close cycles, or those that point
 * upwards in a layering.
 */
public final class OrderedKey {
   private OrderedKey() {
   }

   /**
    * Reverses every edge whose source lies in a deeper layer than its target, so that all edges
    * point downwards or stay in their layer, and returns the reversed edges.
    */
   public static EdgeGroup reversedEdges(Graph graph, NodeMap layers) {
      EdgeGroup reversed = new EdgeGroup();
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
         Edge e = ec.edge();
         if (layers.getInt(e.source()) > layers.getInt(e.target())) {
            reversed.add(e);
         }
      }
      for (EdgeCursor ec = reversed.edgeCursor(); ec.ok(); ec.next()) {
         graph.reverseEdge(ec.edge());
      }
      return reversed;
   }

   /**
    * Reverses the edges that lead a depth-first walk back to a node whose walk has not finished,
    * which leaves the graph without cycles, and adds them to reversed.
    */
   static void reverseCycles(Graph graph, EdgeGroup reversed) {
      for (EdgeCursor ec = Traversal.collectEdges(graph).edgeCursor(); ec.ok(); ec.next()) {
         graph.reverseEdge(ec.edge());
         reversed.add(ec.edge());
      }
   }
}
