package app.layout.core2;

import app.geom.DoubleRect;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * The vertical extent of a node and the index of its row.
 */
class NodeBounds extends SolverCallback {
    NodeBounds(LayoutContext context, NodeMap sizes) {
        super(context, sizes);
    }

    public int indexOf(Node2 node) {
        return context.settings().groupOf(node).getRow().getIndex();
    }

    public double lower(Node2 node) {
        return box(node).y;
    }

    public double upper(Node2 node) {
        DoubleRect box = box(node);
        return box.y + box.height;
    }
}
