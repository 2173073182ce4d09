package app.layout.core2;

import app.graph.NodeMap;
import app.util.ForwardingMap;
import layout.group.Guide;

/**
 * The nodes that take part in a second placement attempt: those not placed before, and the group
 * nodes.
 */
class ShiftStep extends ForwardingMap {
    private final Guide guide;
    private final NodeMap placed;

    ShiftStep(Guide guide, NodeMap placed) {
        this.guide = guide;
        this.placed = placed;
    }

    public boolean getBool(Object node) {
        return !placed.getBool(node) || guide.isGroupNode((app.graph.Node2) node);
    }
}
