/*
 * Distance function over two nodes: it looks up both nodes' rectangles in the captured layout
 * graph and delegates the measure to Config.distance.
 */
package app.layout.grid;

import app.algo.DistanceFunction;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

final class EdgeCostFunction implements DistanceFunction
{
   private final /* synthetic */ Config this$0;
   private final /* synthetic */ AbstractGraphLayout val$graph;
   
   EdgeCostFunction(Config layouter, AbstractGraphLayout val$graph) {
      this.this$0 = layouter;
      this.val$graph = val$graph;
   }
   
   /**
    * Rectangles are read at call time, so the result follows nodes that moved since this function
    * was created.
    */
   public double distance(Node2 n0, Node2 n1) {
      return Config.distance(this.val$graph.getNodeRect(n0), 
            this.val$graph.getNodeRect(n1));
   }
}
