/*
 * Orders edges by comparing their source nodes through the stage's compareNodes; target nodes play
 * no part.
 */
package app.layout2;

import java.util.Comparator;

import app.graph.Edge;
import app.graph.Node2;

class NodeKeyComparator implements Comparator {
   private final GroupStage stage;

   NodeKeyComparator(GroupStage stage) {
      this.stage = stage;
   }

   public int compare(Object o1, Object o2) {
      Node2 n1 = ((Edge)o1).getSource();
      Node2 n2 = ((Edge)o2).getSource();
      return GroupStage.compareNodes(this.stage, n1, n2);
   }
}
