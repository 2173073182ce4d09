/*
 * Orders nodes by the key the host computes for each in the given graph, recomputing both keys on
 * every comparison; arguments that are not nodes fail the cast.
 */
package app.layout2;

import java.util.Comparator;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.util.MathUtil;

class MappedComparator implements Comparator {
   private final AbstractGraphLayout graph;
   private final ComparatorHost host;

   MappedComparator(ComparatorHost host, AbstractGraphLayout graph) {
      this.host = host;
      this.graph = graph;
   }

   public int compare(Object o1, Object o2) {
      return MathUtil.compare(this.host.keyOf(this.graph, (Node2)o1), this.host.keyOf(this.graph, (Node2)o2));
   }
}
