/*
 * Boolean edge view decided by each edge's source node. Anything that is not an Edge reads false.
 * A source that the group map marks as a group reads its value from the fixed-group map. Any other
 * source reads true exactly when it is not marked as laid out, and so does every source when there
 * is no group map.
 */
package app.layout.core;

import app.graph.Edge;
import app.graph.IntMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

class UnlaidOutNodeFilter extends ForwardingMap {
    private final NodeMap groupDP;
    private final IntMap isFixedGroupNodeMap;
    private final IntMap laidOutNodes;
    private final LayoutFacade this$0;

    UnlaidOutNodeFilter(LayoutFacade layoutFacade, NodeMap groupDP, IntMap isFixedGroupNodeMap, IntMap laidOutNodes) {
        this.this$0 = layoutFacade;
        this.groupDP = groupDP;
        this.isFixedGroupNodeMap = isFixedGroupNodeMap;
        this.laidOutNodes = laidOutNodes;
    }

    @Override
    public boolean getBool(Object obj) {
        if (!(obj instanceof Edge)) {
            return false;
        }
        Edge edge = (Edge) obj;
        if (this.groupDP == null || !this.groupDP.getBool(edge.source())) {
            return !this.laidOutNodes.getBool(edge.source());
        }
        return this.isFixedGroupNodeMap.getBool(edge.source());
    }
}
