/*
 * Orders edges by their target nodes, passing the node comparison to GroupStage.compareNodes with
 * the stage given at construction.
 */
package app.layout2;

import java.util.Comparator;

import app.graph.Edge;
import app.graph.Node2;

class EdgeSourceComparator implements Comparator {
   private final GroupStage stage;

   EdgeSourceComparator(GroupStage stage) {
      this.stage = stage;
   }

   public int compare(Object o1, Object o2) {
      Edge e1 = (Edge)o1;
      Node2 n1 = e1.target();
      Edge e2 = (Edge)o2;
      Node2 n2 = e2.target();
      return GroupStage.compareNodes(this.stage, n1, n2);
   }
}
