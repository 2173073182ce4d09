/*
 * Presents a group node row through the LayoutAxis accessors; it holds only the row, and each
 * getter or setter forwards to one row property.
 */
package app.layout.core2;

import app.layout.model.GroupNode;

/**
 * A row as a {@link LayoutAxis}, named like {@link BoundsAdapter} for a column.
 */
class RowAdapter implements LayoutAxis {
    private final GroupNode row;

    RowAdapter(GroupNode row) {
        this.row = row;
    }

    public double getLeft() {
        return row.getOrigin();
    }

    public double getTop() {
        return row.getTopInset();
    }

    public double getRight() {
        return row.getBottomInset();
    }

    /**
     * Both setters write to the row: setLeft sets its size, setWidth its origin.
     */
    public void setLeft(double size) {
        row.setSize(size);
    }

    public double getWidth() {
        return row.getMinimumSize();
    }

    public void setWidth(double position) {
        row.setOrigin(position);
    }

    public double getHeight() {
        return row.getSize();
    }
}
