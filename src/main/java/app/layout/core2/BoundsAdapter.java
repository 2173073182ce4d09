/*
 * Presents a GroupEdge through the LayoutAxis interface, with each getter and setter forwarding to
 * one GroupEdge accessor; it keeps no state of its own, so every read goes straight to the edge.
 */
package app.layout.core2;

import app.layout.model.GroupEdge;

class BoundsAdapter implements LayoutAxis {
    /**
     * Setters write straight into this GroupEdge, so changes are visible to every other holder of
     * it.
     */
    private final GroupEdge bounds;

    BoundsAdapter(GroupEdge bounds) {
        this.bounds = bounds;
    }

    public double getLeft() {
        return this.bounds.getOrigin();
    }

    public double getTop() {
        return this.bounds.getLeftInset();
    }

    public double getRight() {
        return this.bounds.getRightInset();
    }

    public void setLeft(double value) {
        this.bounds.setSize(value);
    }

    public double getWidth() {
        return this.bounds.getMinimumSize();
    }

    public void setWidth(double value) {
        this.bounds.setOrigin(value);
    }

    public double getHeight() {
        return this.bounds.getSize();
    }

}
