/*
 * Maps a node to its group placement from LayoutFacade, but only when node2IsGroup marks the node
 * as a group. With no map, or for an unmarked node, get returns null.
 */
package app.layout.core;

import app.graph.NodeMap;
import app.util.ForwardingMap;

class GroupNodeMap extends ForwardingMap {
    private final NodeMap node2IsGroup;
    private final LayoutFacade this$0;

    GroupNodeMap(LayoutFacade layoutFacade, NodeMap node2IsGroup) {
        this.this$0 = layoutFacade;
        this.node2IsGroup = node2IsGroup;
    }

    @Override
    public Object get(Object obj) {
        if (this.node2IsGroup == null || !this.node2IsGroup.getBool(obj)) {
            return null;
        }
        return LayoutFacade.getGroupPlacements(this.this$0).get(obj);
    }
}
