/*
 * During a depth-first search, each visited node is appended to the outer layout's group for its
 * layer id, so groups fill in visit order.
 */
package app.layout2;

import app.algo.DepthFirstSearch;
import app.graph.Node2;

class NodeLayerVisitor extends DepthFirstSearch {
   private final NodeGroupLayout outer;

   NodeLayerVisitor(NodeGroupLayout outer) {
      this.outer = outer;
   }

   protected void visit(Node2 n, int id) {
      int layerID = NodeGroupLayout.layerIds(this.outer).getInt(n);
      this.outer.groups[layerID].add(n);
   }
}
