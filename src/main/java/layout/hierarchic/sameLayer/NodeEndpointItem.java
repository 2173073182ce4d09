/*
 * Layout element of kind 1 holding a single edge; getGraph here returns null.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.ItemList;

class NodeEndpointItem extends ElementAccessor {
    private Edge edge;

    NodeEndpointItem(Edge edge, Attributes payload) {
        super(null, payload);
        this.edge = edge;
    }

    public Edge getEdge() {
        return edge;
    }

    public byte getKind() {
        return 1;
    }

    public ItemList getGraph() {
        return null;
    }
}
