package app.layout.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A placer's view of a shape in the frame of a placement config. Sizes and bounds describe the
 * shape's root node with its top-left corner at the origin of that frame. Positions set with setX
 * and setY take effect when the wrapper is added to another one: they are the position of this
 * root node relative to the root node of the wrapper it is added to.
 */
class NodeWrapper {
    private final PlacementConfig config;
    private final LayoutResult shape;
    private double x;
    private double y;
    private final List added = new ArrayList();
    private ConstraintSet constraints;
    /**
     * Bit i is set when index i of the constraints belongs to this wrapper.
     */
    private int constraintIndexes;

    NodeWrapper(PlacementConfig config, LayoutResult shape) {
        this.config = config;
        this.shape = shape;
    }

    PlacementConfig getConfig() {
        return this.config;
    }

    /**
     * The root node's box in the frame, with the node's distance from the start of the shape as
     * margin.
     */
    NodeBounds getBounds() {
        Bounds node = framed(0, 0, this.shape.getNodeWidth(), this.shape.getNodeHeight());
        Bounds all = getShapeBounds();
        return new NodeBounds(node.getLeft(), node.getRight(), node.getTop(), node.getBottom(), node.getLeft() - all.getLeft());
    }

    /**
     * The box of the whole shape in the frame, where the root node's box starts at the origin.
     */
    Bounds getShapeBounds() {
        return framed(this.shape.getMinX() - this.shape.getNodeLeft(), this.shape.getMinY() - this.shape.getNodeTop(),
                this.shape.getMaxX() - this.shape.getNodeLeft(), this.shape.getMaxY() - this.shape.getNodeTop());
    }

    private Bounds turned(double left, double top, double right, double bottom) {
        Bounds bounds = new Bounds(left, right, top, bottom);
        bounds.setFromTransformed(this.config, bounds);
        return bounds;
    }

    /**
     * The box, given relative to the root node's top-left corner, turned into the frame and moved
     * so that the root node's box starts at the origin.
     */
    private Bounds framed(double left, double top, double right, double bottom) {
        Bounds bounds = turned(left, top, right, bottom);
        Bounds node = turned(0, 0, this.shape.getNodeWidth(), this.shape.getNodeHeight());
        bounds.translate(-node.getLeft(), -node.getTop());
        return bounds;
    }

    double getWidth() {
        return getBounds().getWidth();
    }

    double getHeight() {
        return getBounds().getHeight();
    }

    double getCenterX() {
        return getBounds().getCenterX();
    }

    double getCenterY() {
        return getBounds().getCenterY();
    }

    void setX(double x) {
        this.x = x;
    }

    void setY(double y) {
        this.y = y;
    }

    /**
     * Moves the shape on the first axis of the frame so that it starts at offset.
     */
    void setOffset(double offset) {
        Bounds all = turned(this.shape.getMinX(), this.shape.getMinY(), this.shape.getMaxX(), this.shape.getMaxY());
        moveInFrame(this.shape, offset - all.getLeft(), 0);
    }

    private void moveInFrame(LayoutResult s, double dx, double dy) {
        Point2 d = Point2.of(dx, dy).transform(this.config.inverse());
        s.translate(d.coord(0), d.coord(1));
    }

    /**
     * Adds the child's shape to this one at the child's position. finish places it.
     */
    void addNode(NodeWrapper child) {
        this.added.add(child);
    }

    void finish() {
        finish(0);
    }

    /**
     * Places the added shapes and merges them into this shape. A shape set beside the root node
     * (its root overlaps the node's box on the second axis) that would come nearer than gap to a
     * shape added before it is moved on along the second axis, and any other such shape along the
     * first axis, until it lies gap from that shape.
     */
    void finish(double gap) {
        double originX = this.shape.getNodeLeft();
        double originY = this.shape.getNodeTop();
        NodeBounds root = getBounds();
        List placed = new ArrayList();
        for (int i = 0; i < this.added.size(); i++) {
            NodeWrapper child = (NodeWrapper) this.added.get(i);
            LayoutResult s = child.shape;
            Bounds childRoot = framed(s.getNodeLeft() - originX, s.getNodeTop() - originY,
                    s.getNodeLeft() + s.getNodeWidth() - originX, s.getNodeTop() + s.getNodeHeight() - originY);
            moveInFrame(s, child.x - childRoot.getLeft(), child.y - childRoot.getTop());
            boolean beside = child.y + childRoot.getHeight() > root.getTop() && child.y < root.getBottom();
            Bounds at = turned(s.getMinX() - originX, s.getMinY() - originY, s.getMaxX() - originX, s.getMaxY() - originY);
            for (int j = 0; j < placed.size(); j++) {
                Bounds other = (Bounds) placed.get(j);
                if (at.getLeft() < other.getRight() + gap && other.getLeft() < at.getRight() + gap
                        && at.getTop() < other.getBottom() + gap && other.getTop() < at.getBottom() + gap) {
                    double dx = beside ? 0 : other.getRight() + gap - at.getLeft();
                    double dy = beside ? other.getBottom() + gap - at.getTop() : 0;
                    moveInFrame(s, dx, dy);
                    at.translate(dx, dy);
                    // the moved shape may now overlap one checked before
                    j = -1;
                }
            }
            placed.add(at);
            this.shape.merge(s);
        }
        this.added.clear();
    }

    /**
     * Hands the constraints of this wrapper's indices to its shape.
     */
    void commit() {
        for (int index = 0; index < 2; index++) {
            if ((this.constraintIndexes & (1 << index)) != 0) {
                this.shape.setConstraint(index, this.constraints.getMask(index));
            }
        }
    }

    void setConstraints(ConstraintSet constraints, int index) {
        this.constraints = constraints;
        this.constraintIndexes |= 1 << index;
    }

    /**
     * The shape with the added shapes placed.
     */
    LayoutResult getResult() {
        finish();
        return this.shape;
    }

    LayoutResult getLayer() {
        return getResult();
    }
}
