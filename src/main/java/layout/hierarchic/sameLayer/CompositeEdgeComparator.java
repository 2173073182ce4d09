/*
 * Orders edges by where their sources sit, breaking ties with two further comparators. Edges that
 * share a source are ordered by the secondary comparator and then by the tertiary one. Otherwise,
 * a source with a non-negative entry in positions is compared through the primary comparator on
 * the source nodes themselves. A source with a negative entry is represented by the target of an
 * adjacent out-edge, with the previous out-edge preferred. The positions array is indexed by node
 * index and must cover every source.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;
import app.util.MathUtil;
import app.util.OrderedKey;
import java.util.Comparator;

final class CompositeEdgeComparator implements Comparator, OrderedKey {
   final int[] positions;
   final Comparator primaryComparator;
   final Comparator secondaryComparator;
   final Comparator tertiaryComparator;

   CompositeEdgeComparator(final int[] positions, final Comparator primaryComparator, final Comparator secondaryComparator, final Comparator tertiaryComparator) {
      this.positions = positions;
      this.primaryComparator = primaryComparator;
      this.secondaryComparator = secondaryComparator;
      this.tertiaryComparator = tertiaryComparator;
   }

   public int compare(final Object first, final Object second) {
      Edge firstEdge = (Edge)first;
      Edge secondEdge = (Edge)second;
      Node2 firstSource = firstEdge.source();
      Node2 secondSource = secondEdge.source();
      if (firstSource == secondSource) {
         int order = this.secondaryComparator.compare(firstEdge, secondEdge);
         return order != 0 ? order : this.tertiaryComparator.compare(firstEdge, secondEdge);
      } else {
         Edge firstNeighbor;
         int firstOrder;
         // a negative position marks a source without its own place; compare via the neighbouring edge instead
         if (this.positions[firstSource.index()] < 0) {
            // Takes the previous out-edge when one exists, else the next one, so the source needs
            // at least one other out-edge here.
            if (firstEdge.prevOutEdge() == null) {
               firstNeighbor = firstEdge.nextOutEdge();
            } else {
               firstNeighbor = firstEdge.prevOutEdge();
            }

            Node2 firstEnd = firstNeighbor.target();
            if (this.positions[secondSource.index()] < 0) {
               Edge secondNeighbor;
               if (secondEdge.prevOutEdge() == null) {
                  secondNeighbor = secondEdge.nextOutEdge();
               } else {
                  secondNeighbor = secondEdge.prevOutEdge();
               }

               Node2 secondEnd = secondNeighbor.target();
               // firstOrder and secondOrder tell on which side of its neighbour's target each
               // edge's target lies. An edge whose target comes before its neighbour's sorts after
               // one whose target comes after: firstOrder -1 with secondOrder 1 returns 1.
               firstOrder = this.primaryComparator.compare(firstEdge.target(), firstEnd);
               int secondOrder = this.primaryComparator.compare(secondEdge.target(), secondEnd);
               if (firstOrder < 0) {
                  if (secondOrder > 0) {
                     return 1;
                  }
               } else if (secondOrder < 0) {
                  return -1;
               }

               // When both targets lie on the same side, the neighbours' targets decide, compared
               // in reverse (second against first). Further ties fall to the secondary and then
               // the tertiary comparator on the neighbour edges, also reversed.
               int endOrder = this.primaryComparator.compare(secondEnd, firstEnd);
               if (endOrder == 0) {
                  int secondaryOrder = this.secondaryComparator.compare(secondNeighbor, firstNeighbor);
                  if (secondaryOrder == 0) {
                     int tertiaryOrder = this.tertiaryComparator.compare(secondNeighbor, firstNeighbor);
                     // Last tie-break is the node index order of the sources, negated when
                     // firstOrder is negative and 0 when firstOrder is 0.
                     return tertiaryOrder == 0 ? firstOrder * MathUtil.compare(firstSource.index(), secondSource.index()) : tertiaryOrder;
                  } else {
                     return secondaryOrder;
                  }
               } else {
                  return endOrder;
               }
            } else {
               // Only the first source lacks a position, so the result depends only on the first
               // edge's target relative to its neighbour's target, not on the second edge.
               return this.primaryComparator.compare(firstEnd, firstEdge.target());
            }
         } else if (this.positions[secondSource.index()] < 0) {
            Node2 secondEnd;
            if (secondEdge.prevOutEdge() == null) {
               secondEnd = secondEdge.nextOutEdge().target();
            } else {
               secondEnd = secondEdge.prevOutEdge().target();
            }

            // Mirror case: the second edge's target is compared with its neighbour's target, in
            // that order.
            firstOrder = this.primaryComparator.compare(secondEdge.target(), secondEnd);
            return firstOrder;
         } else {
            // Both sources have positions, so the primary comparator orders the source nodes
            // directly.
            firstOrder = this.primaryComparator.compare(firstSource, secondSource);
            return firstOrder;
         }
      }
   }
}
