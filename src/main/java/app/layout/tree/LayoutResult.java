package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import app.geom.Corner;
import app.graph.Node2;

/**
 * The shape of a subtree while a tree layout is computed: the box of its root node, the bounding
 * box of everything placed with it, and the shapes merged into it. Moving a shape moves the shapes
 * merged into it, so a node's final position is read from its own shape once the root's shape is
 * placed.
 */
public class LayoutResult {
    private final Node2 node;
    private final double width;
    private final double height;
    private double x;
    private double y;
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    /**
     * How far the shape has been moved since it was created.
     */
    double offsetX;
    double offsetY;
    private final List parts = new ArrayList();
    private LayoutResult owner;
    /**
     * The constraint masks a placer committed, by ConstraintSet index.
     */
    private final int[] constraints = new int[2];

    /**
     * The shape of the node alone, its box at the origin.
     */
    public LayoutResult(Node2 node, double width, double height) {
        this.node = node;
        this.width = width;
        this.height = height;
        this.maxX = width;
        this.maxY = height;
    }

    public Node2 getNode() {
        return this.node;
    }

    public Node2 getRootNode() {
        return getNode();
    }

    /**
     * The centre of the root node's box.
     */
    public double getX() {
        return this.x + this.width * 0.5;
    }

    public double getY() {
        return this.y + this.height * 0.5;
    }

    double getNodeLeft() {
        return this.x;
    }

    double getNodeTop() {
        return this.y;
    }

    double getNodeWidth() {
        return this.width;
    }

    double getNodeHeight() {
        return this.height;
    }

    public double getMinX() {
        return this.minX;
    }

    public double getMinY() {
        return this.minY;
    }

    public double getMaxX() {
        return this.maxX;
    }

    public double getMaxY() {
        return this.maxY;
    }

    public Rectangle2D getBounds() {
        return new Rectangle2D.Double(this.minX, this.minY, this.maxX - this.minX, this.maxY - this.minY);
    }

    /**
     * Replaces the bounding box; the root node's box keeps its place.
     */
    public void setBounds(double x, double y, double width, double height) {
        this.minX = x;
        this.minY = y;
        this.maxX = x + width;
        this.maxY = y + height;
    }

    /**
     * A corner of the bounding box: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
     */
    public Corner getPoint(int index) {
        boolean right = index == 1 || index == 2;
        boolean bottom = index == 2 || index == 3;
        return new Corner(right ? this.maxX : this.minX, bottom ? this.maxY : this.minY);
    }

    /**
     * Moves the shape and every shape merged into it.
     */
    public void translate(double dx, double dy) {
        this.x += dx;
        this.y += dy;
        this.minX += dx;
        this.maxX += dx;
        this.minY += dy;
        this.maxY += dy;
        this.offsetX += dx;
        this.offsetY += dy;
        for (int i = 0; i < this.parts.size(); i++) {
            ((LayoutResult) this.parts.get(i)).translate(dx, dy);
        }
    }

    /**
     * Adds the other shape to this one: the bounding box grows to cover it, and it moves along
     * with this shape from now on.
     */
    public void merge(LayoutResult other) {
        this.minX = Math.min(this.minX, other.minX);
        this.minY = Math.min(this.minY, other.minY);
        this.maxX = Math.max(this.maxX, other.maxX);
        this.maxY = Math.max(this.maxY, other.maxY);
        this.parts.add(other);
        other.owner = this;
    }

    /**
     * Whether the other shape is this one or was merged into it, directly or through others.
     */
    boolean contains(LayoutResult other) {
        for (LayoutResult s = other; s != null; s = s.owner) {
            if (s == this) {
                return true;
            }
        }
        return false;
    }

    int getConstraint(int index) {
        return this.constraints[index];
    }

    void setConstraint(int index, int mask) {
        this.constraints[index] = mask;
    }
}
