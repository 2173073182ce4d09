package layout.compact;

import java.util.HashMap;
import java.util.Map;

import app.graph.Edge;
import app.graph.Node2;

/**
 * The infos of the nodes and edges of a tiling. A node or edge met for the first time is one of
 * the tiled graph: it gets an info of kind 0 with a new id, under which it can be found again.
 * Copies share the info of their original, and the stand-ins of the tiling get infos of their
 * own.
 */
public class ElementMap
{
    private final Map nodeInfos = new HashMap();
    private final Map edgeInfos = new HashMap();
    private final Map nodesById = new HashMap();
    private final Map edgesById = new HashMap();
    private int lastId;

    public NodeInfo getNodeInfo(Node2 node)
    {
        NodeInfo info = (NodeInfo) nodeInfos.get(node);
        if(info == null)
        {
            info = new NodeInfo(0, nextId(), node);
            nodeInfos.put(node, info);
            nodesById.put(info.getId(), node);
        }
        return info;
    }

    public EdgeInfo getEdgeInfo(Edge edge)
    {
        EdgeInfo info = (EdgeInfo) edgeInfos.get(edge);
        if(info == null)
        {
            info = new EdgeInfo(nextId(), 0, edge);
            edgeInfos.put(edge, info);
            edgesById.put(info.getId(), edge);
        }
        return info;
    }

    /**
     * The id of the node's info.
     */
    public Object getKey(Node2 node)
    {
        return getNodeInfo(node).getId();
    }

    /**
     * The node of the tiled graph with the id, null for the id of a stand-in.
     */
    public Node2 getNodeFor(Object key)
    {
        return (Node2) nodesById.get(key);
    }

    /**
     * The edge of the tiled graph with the id.
     */
    public Edge getEdge(Object id)
    {
        return (Edge) edgesById.get(id);
    }

    void setNodeInfo(Node2 node, NodeInfo info)
    {
        nodeInfos.put(node, info);
    }

    void setEdgeInfo(Edge edge, EdgeInfo info)
    {
        edgeInfos.put(edge, info);
    }

    Object nextId()
    {
        return new Integer(++lastId);
    }
}
