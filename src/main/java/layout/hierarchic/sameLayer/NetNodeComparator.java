/*
 * Orders nodes by the result value of their net node. Each node's index selects an entry of
 * netNodes, and that net node's index selects the int compared in results. Nodes that share a net
 * node, or whose net nodes hold equal results, compare equal.
 */
package layout.hierarchic.sameLayer;

import app.graph.Node2;
import app.util.MathUtil;
import java.util.Comparator;

class NetNodeComparator implements Comparator {
   private final Node2[] netNodes;
   private final int[] results;
   private final LayerContext outer;

   NetNodeComparator(LayerContext context, Node2[] netNodes, int[] results) {
      this.outer = context;
      this.netNodes = netNodes;
      this.results = results;
   }

   public int compare(Object first, Object second) {
      Node2 firstNet = this.netNodes[((Node2)first).index()];
      Node2 secondNet = this.netNodes[((Node2)second).index()];
      return MathUtil.compare(this.results[firstNet.index()], this.results[secondNet.index()]);
   }
}
