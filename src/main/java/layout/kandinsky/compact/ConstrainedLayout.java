/*
 * Base layouter whose edge data is a FlaggedNodeState, giving each edge a boolean flag, and which
 * marks a node fixed by putting it on layer 3.
 */
package layout.kandinsky.compact;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node2;
import app.layout.orthogonal.core.BaseLayouter;
import app.layout.orthogonal.core.EdgeData;

public class ConstrainedLayout extends BaseLayouter {

    private static final int LAYER_FIXED = 3;

    public ConstrainedLayout(Graph g) {
        super(g);
    }

    /**
     * The cast holds because createEdgeData supplies this type as the edge data.
     */
    public boolean isNodeFlagged(Edge v) {
        return ((FlaggedNodeState)this.getEdgeData(v)).isFlagged();
    }

    public void flagNode(Edge v) {
        ((FlaggedNodeState)this.getEdgeData(v)).setFlagged(true);
    }

    protected EdgeData createEdgeData() {
        return new FlaggedNodeState(this);
    }

    public boolean isFixedNode(Node2 v) {
        return this.getLayer(v) == 3;
    }

    public void fixNode(Node2 v) {
        this.setLayer(v, 3);
    }
}
