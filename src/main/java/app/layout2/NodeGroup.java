/*
 * Groups nodes, starting from a single node, and carries the layer index, rank and fixed flag for
 * callers. averageCoordinate averages the options' nodeWeights entries over the members by node
 * index, and setCoordinate moves every member by offsetting its location by yc in the first
 * coordinate.
 */
package app.layout2;

import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.PointIterator;

class NodeGroup {
   NodeCollection nodes;
   NodeCollection sources;
   NodeCollection targets;
   int layerIndex;
   int rank;
   boolean fixed;
   private final RouteOptions options;

   NodeGroup(RouteOptions g, Node2 v) {
      this.options = g;
      this.nodes = new NodeCollection();
      this.nodes.add(v);
   }

   double averageCoordinate() {
      double sum = 0.0;

      for(PointIterator it = this.nodes.iterator(); it.ok(); it.next()) {
         sum += this.options.nodeWeights[((Node2)it.current()).index()];
      }

      // The constructor adds v, so a freshly built group never divides by zero here.
      sum /= (double)this.nodes.size();
      return sum;
   }

   void setCoordinate(double yc) {
      for(PointIterator it = this.nodes.iterator(); it.ok(); it.next()) {
         Node2 n = (Node2)it.current();
         this.options.graph.setLocation(n, this.options.graph.getLocation(n).offset(yc, 0.0));
      }

   }
}
