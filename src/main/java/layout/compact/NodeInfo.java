package layout.compact;

import app.graph.Node2;

/**
 * What a node of a tile stands for. Kind 0 is a node of the tiled graph, shown in the tile as
 * itself; kind 1 is a stand-in for the node at the far end of an edge cut between two tiles; kind
 * 2 is a stand-in for a node whose subtree goes on in another tile. The node is the node of the
 * tiled graph the info stands for, and the partner is the id of the element the stand-in leads to.
 */
public class NodeInfo
{
    private final int kind;
    private final Object id;
    private final Node2 node;
    private Object partner;

    NodeInfo(int kind, Object id, Node2 node)
    {
        this.kind = kind;
        this.id = id;
        this.node = node;
    }

    public int getKind()
    {
        return kind;
    }

    public Object getId()
    {
        return id;
    }

    public Node2 getNode()
    {
        return node;
    }

    /**
     * Null until the stand-in is connected.
     */
    public Object getPartner()
    {
        return partner;
    }

    void setPartner(Object partner)
    {
        this.partner = partner;
    }
}
