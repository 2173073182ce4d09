/*
 * Boolean map that decides whether an item may be treated as a same-layer edge. It answers false
 * when same-layer edges are switched off, or when a candidate map exists and does not mark the
 * item. Otherwise it answers true only if neither the source nor the target group-id map holds a
 * value for the item. A missing group-id map counts as no group.
 */
package layout.hierarchic.sameLayer;

import app.graph.NodeMap;
import app.util.ForwardingMap;

class SameLayerEdgeFilter extends ForwardingMap {
   private final boolean allowSameLayerEdges;
   private final NodeMap origSameLayerCandidate;
   private final NodeMap sourceGroupId;
   private final NodeMap targetGroupId;
   private final HierarchicLayouter outer;

   SameLayerEdgeFilter(final HierarchicLayouter layouter, final boolean allowSameLayerEdges, final NodeMap origSameLayerCandidate, final NodeMap sourceGroupId, final NodeMap targetGroupId) {
      this.outer = layouter;
      this.allowSameLayerEdges = allowSameLayerEdges;
      this.origSameLayerCandidate = origSameLayerCandidate;
      this.sourceGroupId = sourceGroupId;
      this.targetGroupId = targetGroupId;
   }

   public boolean getBool(final Object item) {
      if (!this.allowSameLayerEdges) {
         return false;
      } else if (this.origSameLayerCandidate != null && !this.origSameLayerCandidate.getBool(item)) {
         return false;
      } else {
         return (this.sourceGroupId == null || this.sourceGroupId.get(item) == null)
            && (this.targetGroupId == null || this.targetGroupId.get(item) == null);
      }
   }
}
