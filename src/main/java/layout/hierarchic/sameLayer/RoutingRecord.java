/*
 * Mutable record of a route, a distance, a visited flag and a count; the comparator argument is
 * not used.
 */
package layout.hierarchic.sameLayer;

final class RoutingRecord {
   EdgeLayoutSpec route;
   double distance;
   boolean visited;
   int count;

   private RoutingRecord() {
   }

   RoutingRecord(NodeComparator comparator) {
      this();
   }
}
