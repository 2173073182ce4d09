/*
 * Accumulates repulsive forces on a node into a MutableVector, either from other nodes one by one
 * or from whole grid cells treated as single bodies at their centers. update stores the context's
 * node index before calling the subclass's computeForce, which chooses among the helper methods.
 * Every force helper ends in applyInverseSquare, which adds to the vector rather than replacing
 * it. Loops stop early once LayoutConstants.abortFlag is nonzero.
 */
package app.layout.core2;

import java.util.List;

import app.graph.NodeCollection;
import app.layout.core2.grid.AggregateCell;
import app.layout.core2.grid.Cell;
import app.layout.core2.grid.CellGrid;

/**
 * Computes inverse-power forces that push a node away from other nodes and from grid cells.
 */
abstract class ForceCalculator {
    /**
     * Set on each update call; resolveNode reads it, so the helpers work only after update has
     * run.
     */
    protected NodeIndex spatialIndex;
    private final ForceModel outer;
    private ForceCalculator(ForceModel outer) {
        this.outer = outer;
    }

    void update(Node2 node, LayoutContext2 context, MutableVector force) {
        this.spatialIndex = context.getNodes();
        this.computeForce(node, context, force);
    }

    protected abstract void computeForce(Node2 node, LayoutContext2 context, MutableVector force);

    /**
     * Builds a separate collection, so removing the node itself leaves the cell unchanged and the
     * node never repels itself.
     */
    void applyToNeighbors(Node2 node, MutableVector force, Cell cell, GraphFactory position) {
        NodeCollection others = new NodeCollection(cell.getNodes().nodes());
        others.remove(node.getGraphNode());
        this.applyToList(node, force, others, position);
    }

    void applyToCellRange(Node2 node, MutableVector force, CellGrid grid, Cell cell, GraphFactory position) {
        int flag = LayoutConstants.abortFlag;
        List cells = grid.getNeighbors(cell);

        for(int i = 0; i < cells.size(); ++i) {
            AggregateCell other = (AggregateCell)cells.get(i);
            this.applyToList(node, force, other.getNodes(), position);
            if (flag != 0) {
                break;
            }
        }

    }

    void applyToList(Node2 node, MutableVector force, List nodes, GraphFactory position) {
        int flag = LayoutConstants.abortFlag;

        for(int i = 0; i < nodes.size(); ++i) {
            app.graph.Node2 graphNode = (app.graph.Node2)nodes.get(i);
            Node2 other = this.resolveNode(graphNode);
            this.applyPair(node, force, position, other);
            if (flag != 0) {
                break;
            }
        }

    }

    void applyPair(Node2 node, MutableVector force, GraphFactory position, Node2 other) {
        // Fixed nodes exert no force here.
        if (!other.isFixed()) {
            GraphFactory otherPosition = other.getPosition();
            double dx = position.getX() - otherPosition.getX();
            double dy = position.getY() - otherPosition.getY();
            double dz = position.getZ() - otherPosition.getZ();
            this.applyInverseSquare(dx, dy, dz, other.getRadius(), 1, node, force);
        }

    }

    /**
     * The force points along (dx, dy, dz), away from the other body. Its magnitude is weight times
     * (strength / gap) to the exponent, where gap is the distance between the surfaces. Example:
     * radii 5 and 5, distance 20, strength 10 and exponent 2 give gap 10 and magnitude 1, so each
     * component gains its delta divided by 20.
     */
    void applyInverseSquare(double dx, double dy, double dz, double otherRadius, int weight, Node2 node, MutableVector force) {
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Coincident points have no direction, so they add nothing.
        if (distance != 0.0D) {
            // Overlapping bodies get a gap of 0.001 instead of zero or a negative value, which
            // keeps the power finite and the force pushing apart.
            double gap = Math.max(distance - (node.getRadius() + otherRadius), 0.001D);
            double factor = (double)weight * Math.pow(ForceModel.strengthOf(this.outer) / gap, ForceModel.exponentOf(this.outer)) / distance;
            force.add(dx * factor, dy * factor, dz * factor);
        }

    }

    void applyToLinks(Node2 node, MutableVector force, CellGrid grid, Cell cell, GraphFactory position) {
        int flag = LayoutConstants.abortFlag;
        List cells = grid.getDistantCells(cell);

        for(int i = 0; i < cells.size(); ++i) {
            AggregateCell other = (AggregateCell)cells.get(i);
            this.applyToList(node, force, other.getNodes(), position);
            if (flag != 0) {
                break;
            }
        }

    }

    void applyToLinksSkipping(Node2 node, MutableVector force, CellGrid grid, Cell cell, GraphFactory position) {
        int flag = LayoutConstants.abortFlag;
        List cells = grid.getDistantCells(cell);

        for(int i = 0; i < cells.size(); ++i) {
            AggregateCell other = (AggregateCell)cells.get(i);
            // Cells holding more nodes than their maximum are handled node by node; the others
            // count as one aggregate body.
            if (other.getSize() > other.getMaxSize()) {
                this.applyToList(node, force, other.getNodes(), position);
                if (flag != 0) {
                    this.applyToEdge(node, force, other, position);
                }
            } else {
                this.applyToEdge(node, force, other, position);
            }
            if (flag != 0) {
                break;
            }
        }

    }

    /**
     * Treats the cell as one body of radius 15 at its center, weighted by its node count; empty
     * cells contribute nothing.
     */
    private void applyToEdge(Node2 node, MutableVector force, AggregateCell cell, GraphFactory position) {
        if (cell.getNodeCount() == 0) {
            return;
        }
        this.applyInverseSquare(position.getX() - cell.getCenterX(), position.getY() - cell.getCenterY(), position.getZ() - cell.getCenterZ(), 15.0, cell.getNodeCount(), node, force);
    }

    /**
     * Every cell of the grid except the node's own acts as an aggregate body.
     */
    void applyToCells(Node2 node, MutableVector force, CellGrid grid, Cell cell, GraphFactory position) {
        int flag = LayoutConstants.abortFlag;
        Cell[][] cells = grid.getCells();

        for(int i = 0; i < cells.length; ++i) {
            Cell[] row = cells[i];

            for(int k = 0; k < row.length; ++k) {
                AggregateCell other = (AggregateCell)row[k];
                if (flag != 0) {
                    break;
                }

                if (other != cell) {
                    this.applyToEdge(node, force, other, position);
                }

                if (flag != 0) {
                    break;
                }
            }

            if (flag != 0) {
                break;
            }
        }

    }

    Node2 resolveNode(app.graph.Node2 graphNode) {
        return this.spatialIndex.lookup(graphNode);
    }

    ForceCalculator(ForceModel outer, Flags2 unused) {
        this(outer);
    }

}
