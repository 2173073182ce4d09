package app.layout2;

import java.util.Comparator;

import app.graph.Edge;
import app.util.MathUtil;

/**
 * Orders edges by the position of one of their end nodes, given per node index: the source when
 * bySource is set, the target otherwise.
 */
class IndexOrderComparator implements Comparator {
   private final int[] positions;
   private final boolean bySource;

   IndexOrderComparator(int[] positions, boolean bySource) {
      this.positions = positions;
      this.bySource = bySource;
   }

   public int compare(Object o1, Object o2) {
      return MathUtil.compare(this.positions[end((Edge)o1)], this.positions[end((Edge)o2)]);
   }

   private int end(Edge e) {
      return this.bySource ? e.source().index() : e.target().index();
   }
}
