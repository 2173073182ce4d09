/*
 * Records, for one node, the boundaries that bracket it in a partition grid: a pair of row
 * boundaries, a pair of column boundaries, or both. The two-boundary constructors only store the
 * given pair. The grid constructor derives both pairs from the row and column indices of the
 * grid's cells, registers the node with all four boundaries, and can raise the owner's maximum
 * radius.
 */
package app.layout.core2;

import java.util.Iterator;

import app.layout.partition.PartitionCell;
import app.layout.partition.PartitionGrid;

final class EdgeRange {
    public static final byte NONE = 0;
    public static final byte ONE = 1;
    public static final byte TWO = 2;
    private final Node2 source;
    private RowBoundary minA;
    private RowBoundary maxA;
    private ColumnBoundary minB;
    private ColumnBoundary maxB;
    /**
     * 0 when only row boundaries are set, 1 when only column boundaries are set, 2 when both are;
     * these match NONE, ONE and TWO.
     */
    private final byte kind;
    private final PartitionPlacer owner;

    EdgeRange(PartitionPlacer owner, Node2 source, RowBoundary minA, RowBoundary maxA) {
        this.owner = owner;
        this.minA = minA;
        this.maxA = maxA;
        this.source = source;
        this.maxB = null;
        this.minB = null;
        this.kind = 0;
    }

    EdgeRange(PartitionPlacer owner, Node2 source, ColumnBoundary minB, ColumnBoundary maxB) {
        this.owner = owner;
        this.maxB = maxB;
        this.minB = minB;
        this.source = source;
        this.maxA = null;
        this.minA = null;
        this.kind = 1;
    }

    /**
     * A non-null grid must contain at least one cell, because otherwise the sentinel minimum and
     * maximum are used as array indices.
     */
    EdgeRange(PartitionPlacer owner, Node2 source, PartitionGrid grid) {
        int flag = LayoutConstants.abortFlag;
        this.owner = owner;
        this.source = source;
        this.kind = 2;
        if (grid != null) {
            int minRow = Integer.MAX_VALUE;
            int maxRow = Integer.MIN_VALUE;
            int minColumn = Integer.MAX_VALUE;
            int maxColumn = Integer.MIN_VALUE;
            Iterator cells = grid.getCells().iterator();

            while(cells.hasNext()) {
                PartitionCell cell = (PartitionCell)cells.next();
                int rowIndex = cell.getRow().getIndex();
                minRow = Math.min(minRow, rowIndex);
                maxRow = Math.max(maxRow, rowIndex);
                int columnIndex = cell.getColumn().getIndex();
                minColumn = Math.min(minColumn, columnIndex);
                maxColumn = Math.max(maxColumn, columnIndex);
                if (flag != 0) {
                    break;
                }

                if (flag != 0) {
                    break;
                }
            }

            this.minA = PartitionPlacer.rowBoundaries(owner)[minRow];
            // Boundary arrays have one more entry than there are rows or columns, so row i lies
            // between boundaries i and i+1; cells in rows 2 to 4 give minA at index 2 and maxA at
            // index 5.
            this.maxA = PartitionPlacer.rowBoundaries(owner)[maxRow + 1];
            this.minB = PartitionPlacer.columnBoundaries(owner)[minColumn];
            this.maxB = PartitionPlacer.columnBoundaries(owner)[maxColumn + 1];

            // Only unlocked grids add the node's radius to the owner's running maximum.
            if (!grid.isLocked()) {
                PartitionPlacer.setMaxRadius(owner, Math.max(PartitionPlacer.getMaxRadius(owner), source.getRadius()));
            }
        } else {
            // Without a grid the range spans the whole layout, from the first to the last row and
            // column boundary.
            this.minA = PartitionPlacer.rowBoundaries(owner)[0];
            this.maxA = PartitionPlacer.rowBoundaries(owner)[PartitionPlacer.rowBoundaries(owner).length - 1];
            this.minB = PartitionPlacer.columnBoundaries(owner)[0];
            this.maxB = PartitionPlacer.columnBoundaries(owner)[PartitionPlacer.columnBoundaries(owner).length - 1];
        }

        // The node becomes a follower of the lower boundaries and a predecessor of the upper ones;
        // the other two constructors do not register it.
        this.minA.addFollowing(source);
        this.maxA.addPreceding(source);
        this.minB.addFollowing(source);
        this.maxB.addPreceding(source);
    }

    public boolean isNone() {
        return this.kind == 0;
    }

    public boolean isOne() {
        return this.kind == 1;
    }

    public Node2 getSource() {
        return this.source;
    }

    public ColumnBoundary getMaxB() {
        return this.maxB;
    }

    public RowBoundary getMaxA() {
        return this.maxA;
    }

    public RowBoundary getMinA() {
        return this.minA;
    }

    public ColumnBoundary getMinB() {
        return this.minB;
    }
}
