package app.layout.tree;

/**
 * The box of a node as a wrapper sees it, plus its margin: how far the node starts after the
 * start of the shape it heads, on the first axis.
 */
class NodeBounds extends Bounds {
    private final double margin;

    NodeBounds(double left, double right, double top, double bottom, double margin) {
        super(left, right, top, bottom);
        this.margin = margin;
    }

    public double getCenterX() {
        return (getLeft() + getRight()) * 0.5;
    }

    public double getCenterY() {
        return (getTop() + getBottom()) * 0.5;
    }

    /**
     * The node's length on the first axis.
     */
    public double getExtent() {
        return getWidth();
    }

    public double getMargin() {
        return this.margin;
    }
}
