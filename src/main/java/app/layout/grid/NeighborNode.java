/*
 * Per-node record of bounds, weight and offset plus a symmetric neighbor set; links are stored as
 * the other side's Node2, not as its NeighborNode wrapper.
 */
package app.layout.grid;

import app.graph.Node2;
import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import java.util.HashSet;

final class NeighborNode implements BoundsProvider
{
   private DoubleRect bounds;
   private Node2 node;
   private HashSet neighbors;
   private double weight;
   private double offset;
   
   NeighborNode(Node2 node) {
      this.node = node;
   }
   
   Node2 getNode() {
      return node;
   }
   
   double getWeight() {
      return weight;
   }
   
   void setWeight(double wt) {
      this.weight = wt;
   }
   
   double getOffset() {
      return offset;
   }
   
   void setOffset(double offset) {
      this.offset = offset;
   }
   
   public DoubleRect getBounds() {
      return bounds;
   }
   
   void setBounds(DoubleRect r0) {
      this.bounds = r0;
   }
   
   /**
    * Adds the link in both directions and creates each set on first use; linking the same pair
    * twice changes nothing because the sets absorb duplicates.
    */
   void linkTo(NeighborNode sn) {
      if (this.neighbors == null)
         this.neighbors = new HashSet();
      this.neighbors.add(sn.node);
      if (sn.neighbors == null)
         sn.neighbors = new HashSet();
      sn.neighbors.add(this.node);
   }
   
   /**
    * Tests membership by the other side's node, so two wrappers of the same Node2 count as the
    * same neighbor.
    */
   boolean isLinkedTo(NeighborNode sn) {
      return this.neighbors != null && this.neighbors.contains(sn.node);
   }
   
   public DoubleRect getBoundsValue() {
      return getBounds();
   }
}
