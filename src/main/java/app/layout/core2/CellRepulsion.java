package app.layout.core2;

import app.layout.core2.grid.Cell;
import app.layout.core2.grid.CellGrid;

/**
 * The force of a SIZE {@link ForceModel}: each body of the own cell and of the neighbouring cells
 * pushes by itself, and farther cells push as one body at their centre unless they are crowded.
 */
class CellRepulsion extends ForceCalculator {
    private final ForceModel model;

    CellRepulsion(ForceModel model) {
        super(model, null);
        this.model = model;
    }

    protected void computeForce(Node2 node, LayoutContext2 context, MutableVector force) {
        CellGrid grid = ForceModel.gridOf(model, context);
        Cell cell = grid.cellOf(node);
        applyToNeighbors(node, force, cell, node.getPosition());
        applyToCellRange(node, force, grid, cell, node.getPosition());
        applyToLinksSkipping(node, force, grid, cell, node.getPosition());
    }
}
