package app.layout.core2;

import java.awt.geom.Rectangle2D;

import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.model.PartitionCell;

/**
 * The nodes of one cell of a partition grid, with the centre of their box and its size grown by
 * the insets of the column and row.
 */
class LayoutGroup {
    private final PartitionCell link;
    private final AbstractGraphLayout layout;
    private final NodeCollection nodes = new NodeCollection();

    LayoutGroup(PartitionCell link, AbstractGraphLayout layout) {
        this.link = link;
        this.layout = layout;
    }

    void add(Node2 node) {
        nodes.add(node);
    }

    PartitionCell link() {
        return link;
    }

    NodeCursor nodes() {
        return nodes.nodes();
    }

    private Rectangle2D box() {
        return BusRouteGeometry.getBounds(layout, nodes.nodes());
    }

    double x() {
        return box().getCenterX();
    }

    double y() {
        return box().getCenterY();
    }

    double width() {
        return box().getWidth() + link.getColumn().getLeftInset() + link.getColumn().getRightInset();
    }

    double height() {
        return box().getHeight() + link.getRow().getTopInset() + link.getRow().getBottomInset();
    }

    int xIndex() {
        return link.getColumn().getIndex();
    }

    int yIndex() {
        return link.getRow().getIndex();
    }
}
