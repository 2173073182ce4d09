/*
 * Map view from a node to its parent in the given Guide; a null key maps to null.
 */
package layout.hierarchic.sameLayer;

import app.graph.Node2;
import layout.group.Guide;
import app.util.ForwardingMap;

class GroupingLookup extends ForwardingMap {
    private final SegmentRouter segmentRouter;
    private final Guide grouping;

    GroupingLookup(SegmentRouter segmentRouter, Guide grouping) {
        this.segmentRouter = segmentRouter;
        this.grouping = grouping;
    }

    public Object get(Object object) {
        // Non-null keys must be Node2, or the cast throws.
        return object == null ? null : grouping.getParent((Node2) object);
    }
}
