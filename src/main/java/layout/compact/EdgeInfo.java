package layout.compact;

import app.graph.Edge;

/**
 * What an edge of a tile stands for: the id of the edge of the tiled graph, the partner, which is
 * that edge, and the position, 1 for an edge that runs against it (from the node at its target end
 * to the stand-in of its source) and 0 otherwise.
 */
public class EdgeInfo
{
    private final Object id;
    private final int position;
    private final Edge partner;

    EdgeInfo(Object id, int position, Edge partner)
    {
        this.id = id;
        this.position = position;
        this.partner = partner;
    }

    public Object getId()
    {
        return id;
    }

    public int getPosition()
    {
        return position;
    }

    public Edge getPartner()
    {
        return partner;
    }
}
