package app.layout.core2;

import java.util.List;

import app.geom.DoubleRect;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.model.GroupEdge;
import app.layout.model.GroupNode;
import app.layout.model.GroupState;
import app.layout.model.PartitionCell;
import layout.group.Guide;

/**
 * The partition grid of a graph as {@link LayoutHelper} places it: the columns (x axes) and rows
 * (y axes), the cell of each node, and the direct way of fitting the axes around the nodes.
 */
class LayoutSettings {
    private final AbstractGraphLayout layout;
    private final Guide guide;
    private final GroupState grid;
    private final LayoutAxis[] xAxes;
    private final LayoutAxis[] yAxes;

    LayoutSettings(AbstractGraphLayout layout, Guide guide) {
        this.layout = layout;
        this.guide = guide;
        this.grid = GroupState.stateOf(layout);
        List columns = grid.edges();
        List rows = grid.nodes();
        this.xAxes = new LayoutAxis[columns.size()];
        for (int i = 0; i < xAxes.length; i++) {
            xAxes[i] = new BoundsAdapter((GroupEdge) columns.get(i));
        }
        this.yAxes = new LayoutAxis[rows.size()];
        for (int i = 0; i < yAxes.length; i++) {
            yAxes[i] = new RowAdapter((GroupNode) rows.get(i));
        }
    }

    boolean isEmpty() {
        return xAxes.length == 0 || yAxes.length == 0;
    }

    LayoutAxis[] xAxes() {
        return xAxes;
    }

    LayoutAxis[] yAxes() {
        return yAxes;
    }

    PartitionCell groupOf(Node2 node) {
        return grid.cellOf(layout, node);
    }

    /**
     * The area of the whole grid.
     */
    DoubleRect getBounds() {
        LayoutAxis lastX = xAxes[xAxes.length - 1];
        LayoutAxis lastY = yAxes[yAxes.length - 1];
        return new DoubleRect(xAxes[0].getPos(), yAxes[0].getPos(), lastX.getPos() + lastX.getSize() - xAxes[0].getPos(),
            lastY.getPos() + lastY.getSize() - yAxes[0].getPos());
    }

    /**
     * The area of the node's cell inside the insets.
     */
    DoubleRect getOverride(Node2 node) {
        PartitionCell cell = groupOf(node);
        LayoutAxis x = xAxes[cell.getColumn().getIndex()];
        LayoutAxis y = yAxes[cell.getRow().getIndex()];
        return new DoubleRect(x.getPos() + x.getMinDist(), y.getPos() + y.getMinDist(), x.getSize() - x.getMinDist() - x.getMaxDist(),
            y.getSize() - y.getMinDist() - y.getMaxDist());
    }

    boolean settleX(boolean allowChoice) {
        return allowChoice && settle(xAxes, new SolverCallback(new LayoutContext(layout, guide, this), null));
    }

    boolean settleY(boolean allowChoice) {
        return allowChoice && settle(yAxes, new NodeBounds(new LayoutContext(layout, guide, this), null));
    }

    /**
     * Fits the axes around the nodes as they lie, when the nodes of each axis lie beyond those of
     * the axes before it with room for the insets and for the least sizes of the empty axes
     * between. The axes then follow each other without gaps; an occupied axis reaches from the end
     * of the one before to the far inset of its nodes, an empty one has its least size.
     */
    private boolean settle(LayoutAxis[] axes, ConstraintVisitor visitor) {
        double[] lower = new double[axes.length];
        double[] upper = new double[axes.length];
        java.util.Arrays.fill(lower, Double.MAX_VALUE);
        java.util.Arrays.fill(upper, -Double.MAX_VALUE);
        for (NodeCursor nc = layout.nodes(); nc.ok(); nc.next()) {
            int i = visitor.indexOf(nc.node());
            lower[i] = Math.min(lower[i], visitor.lower(nc.node()));
            upper[i] = Math.max(upper[i], visitor.upper(nc.node()));
        }
        double end = -Double.MAX_VALUE;
        double empty = 0;
        double start = 0;
        boolean occupied = false;
        for (int i = 0; i < axes.length; i++) {
            if (lower[i] == Double.MAX_VALUE) {
                empty += axes[i].getMaxSize();
                continue;
            }
            double first = lower[i] - axes[i].getMinDist();
            if (!occupied) {
                start = first - empty;
                occupied = true;
            } else if (end + empty > first) {
                return false;
            }
            end = Math.max(upper[i] + axes[i].getMaxDist(), first + axes[i].getMaxSize());
            empty = 0;
        }
        double position = start;
        for (int i = 0; i < axes.length; i++) {
            axes[i].setPos(position);
            double size = axes[i].getMaxSize();
            if (lower[i] != Double.MAX_VALUE) {
                size = Math.max(size, upper[i] + axes[i].getMaxDist() - position);
            }
            axes[i].setSize(size);
            position += size;
        }
        return true;
    }
}
