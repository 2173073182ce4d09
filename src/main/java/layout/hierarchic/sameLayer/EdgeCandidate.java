/*
 * Immutable value that holds a candidate's weight, interval, cost and reversed flag, with the
 * interval returned by getEndpoint. The constructor takes them in the order weight, interval,
 * cost, reversed.
 */
package layout.hierarchic.sameLayer;

class EdgeCandidate {
   private final Interval2 layer;
   private final double cost;
   private final boolean reversed;
   private final double weight;

   EdgeCandidate(final double weight, final Interval2 layer, final double cost, final boolean reversed) {
      this.weight = weight;
      this.layer = layer;
      this.cost = cost;
      this.reversed = reversed;
   }

   public double getWeight() {
      return this.weight;
   }

   public boolean isReversed() {
      return this.reversed;
   }

   public Interval2 getEndpoint() {
      return this.layer;
   }

   public double getCost() {
      return this.cost;
   }
}
