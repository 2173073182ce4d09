/*
 * Receives pairs of MarginNodeBounds and, for each pair whose bounds intersect, flags every fixed
 * member in the shared IntMap; hasChanges then tells whether any node was flagged.
 */
package app.layout.core;

import app.geom.DoubleRect;
import app.geom.Listener;
import app.graph.IntMap;

class ChangedNodeCollector implements Listener {
    /**
     * Starts false and is only ever set to true, so one collector reports on every pair it has
     * seen.
     */
    private boolean found;
    private final IntMap changedNodes;

    ChangedNodeCollector(IntMap intMap) {
        this.changedNodes = intMap;
    }

    public boolean hasChanges() {
        return this.found;
    }

    @Override
    public void onPair(Object obj, Object obj2) {
        MarginNodeBounds first = (MarginNodeBounds) obj;
        MarginNodeBounds second = (MarginNodeBounds) obj2;
        // Pairs whose bounds do not intersect are ignored; when both members are fixed, both nodes
        // are flagged.
        if (DoubleRect.intersects(first.getBounds(), second.getBounds())) {
            if (first.isFixed()) {
                this.found = true;
                this.changedNodes.setBool(first.getNode(), true);
            }
            if (second.isFixed()) {
                this.found = true;
                this.changedNodes.setBool(second.getNode(), true);
            }
        }
    }
}
