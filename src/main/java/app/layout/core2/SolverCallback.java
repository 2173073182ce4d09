package app.layout.core2;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * The horizontal extent of a node and the index of its column. A size in the override map replaces
 * the node's own size, kept around its centre.
 */
class SolverCallback implements ConstraintVisitor {
    final LayoutContext context;
    private final NodeMap sizes;

    SolverCallback(LayoutContext context, NodeMap sizes) {
        this.context = context;
        this.sizes = sizes;
    }

    DoubleRect box(Node2 node) {
        Bounds size = sizes == null ? null : (Bounds) sizes.get(node);
        if (size == null) {
            return context.layout().getNodeRect(node);
        }
        Point2D2 center = context.layout().getCenter(node);
        return new DoubleRect(center.x - size.width() / 2, center.y - size.height() / 2, size.width(), size.height());
    }

    public int indexOf(Node2 node) {
        return context.settings().groupOf(node).getColumn().getIndex();
    }

    public double lower(Node2 node) {
        return box(node).x;
    }

    public double upper(Node2 node) {
        DoubleRect box = box(node);
        return box.x + box.width;
    }
}
