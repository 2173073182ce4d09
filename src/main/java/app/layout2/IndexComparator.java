package app.layout2;

import java.util.Comparator;

import app.graph.Edge;
import app.util.MathUtil;

class IndexComparator implements Comparator {
   private final IndexHost host;

   IndexComparator(IndexHost host) {
      this.host = host;
   }

   /**
    * Edges are ordered by the host's entry at their source node's index. The array must cover
    * every source index, and edges sharing a source tie.
    */
   public int compare(Object o1, Object o2) {
      int v1 = (int) IndexHost.indices(this.host)[((Edge)o1).getSource().getIndex()];
      int v2 = (int) IndexHost.indices(this.host)[((Edge)o2).getSource().getIndex()];
      return MathUtil.compare(v1, v2);
   }
}
