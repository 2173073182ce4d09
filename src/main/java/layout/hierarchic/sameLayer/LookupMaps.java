package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;

/**
 * Wraps two graph maps as a LayoutDataStore. Their values must be NodeData and LayoutDataProvider
 * instances, or the casts throw.
 */
final class LookupMaps implements LayoutDataStore {

    IntMap nodeInfos;
    EdgeMap edgeInfos;

    public LookupMaps(IntMap nodeInfo, EdgeMap edgeInfo) {
        nodeInfos = nodeInfo;
        edgeInfos = edgeInfo;
    }

    public LayoutDataProvider edgeInfo(Edge key) {
        return (LayoutDataProvider) edgeInfos.get(key);
    }

    public NodeData nodeInfo(Node2 key) {
        return (NodeData) nodeInfos.get(key);
    }
}
