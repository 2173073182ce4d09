/*
 * Mutable axis-aligned box stored as its left, right, top and bottom edges, with helpers to move
 * it, grow it to cover other edges, and refill it from another Bounds mapped through a
 * PlacementConfig.
 */
package app.layout.tree;

class Bounds {
    private double left;
    private double top;
    private double right;
    private double bottom;

    /**
     * The delegate's argument order is left, right, top, bottom; a layout at left 10, width 5, top
     * 2, height 3 gives 10..15 horizontally and 2..5 vertically.
     */
    Bounds(app.layout.NodeLayout z) {
        this(z.getLeft(), z.getLeft() + z.getWidth(), z.getTop(), z.getTop() + z.getHeight());
    }

    Bounds(double left, double right, double top, double bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public double getLeft() {
        return this.left;
    }

    public double getTop() {
        return this.top;
    }

    public double getRight() {
        return this.right;
    }

    public double getBottom() {
        return this.bottom;
    }

    public void setBounds(double left, double right, double top, double bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void translate(double dx, double dy) {
        this.left += dx;
        this.right += dx;
        this.top += dy;
        this.bottom += dy;
    }

    /**
     * Only two opposite corners are transformed, and taking min and max afterwards keeps left not
     * greater than right and top not greater than bottom, even when the transform mirrors an axis.
     */
    public void setFromTransformed(PlacementConfig config, Bounds other) {
        Point2 p1 = Point2.of(other.left, other.top).transform(config);
        double x1 = p1.coord(0);
        double y1 = p1.coord(1);
        Point2 p2 = Point2.of(other.right, other.bottom).transform(config);
        double x2 = p2.coord(0);
        double y2 = p2.coord(1);
        this.left = Math.min(x1, x2);
        this.top = Math.min(y1, y2);
        this.right = Math.max(x1, x2);
        this.bottom = Math.max(y1, y2);
    }

    public double getWidth() {
        return this.right - this.left;
    }

    public double getHeight() {
        return this.bottom - this.top;
    }

    /**
     * Arguments follow the same left, right, top, bottom order; the box only grows to cover them
     * and never shrinks.
     */
    public void include(double l, double r, double t, double b) {
        this.left = Math.min(this.left, l);
        this.right = Math.max(this.right, r);
        this.top = Math.min(this.top, t);
        this.bottom = Math.max(this.bottom, b);
    }
}
