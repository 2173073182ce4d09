/*
 * Map view that reads the group id source's map first and falls back to the node map when that
 * gives null.
 */
package layout.hierarchic.sameLayer;

import app.graph.NodeMap;
import app.util.ForwardingMap;

class SourceGroupLookup extends ForwardingMap {
    private final NodeMap sourceEdgeGroupIdDP;
    private final GroupIdSource groupIdSource;

    SourceGroupLookup(GroupIdSource groupIdSource, NodeMap sourceEdgeGroupIdDP) {
        this.groupIdSource = groupIdSource;
        this.sourceEdgeGroupIdDP = sourceEdgeGroupIdDP;
    }

    public Object get(Object object) {
        // A key whose entry in the first map holds null is also looked up in the node map.
        Object result = GroupIdSource.getMap(groupIdSource).get(object);
        return result == null ? sourceEdgeGroupIdDP.get(object) : result;
    }
}
