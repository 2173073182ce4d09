/*
 * Mutable per-node record for an overlap pass: a node's padded size, its current center, a fixed
 * flag, adjacent LayoutEdge objects and move bookkeeping. Center setters drop the cached bounds so
 * that getBounds rebuilds them lazily. Y moves are bounded below by maxDistance, which only grows.
 * accumulate adds to a running total, and commitDelta moves that total into appliedDelta and
 * resets it along with the moved flag. overlaps treats circular nodes as discs whose diameter is
 * width, and all other nodes as axis-aligned boxes.
 */
package app.layout.core;

import java.util.ArrayList;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Node2;

class LayoutNode implements BoundsProvider {
    private final Node2 node;
    private final boolean fixed;
    private final ArrayList edges;
    private final double width;
    private final double height;
    /**
     * Circular nodes are discs whose diameter is width; the constructor requires width to equal
     * height for them.
     */
    private final boolean circular;
    private double centerX;
    private double centerY;
    /**
     * Both accumulated and appliedDelta start at Double.MAX_VALUE; they hold meaningful totals
     * only after the first commitDelta.
     */
    private double accumulated;
    /**
     * Lower bound for centerY; it starts at the most negative double, so at first setCenterY
     * accepts any other value.
     */
    private double maxDistance;
    private double appliedDelta;
    /**
     * Cache for getBounds; null means the rectangle must be rebuilt from the current center and
     * size.
     */
    private DoubleRect bounds;
    private boolean moved;

    LayoutNode(Node2 node, boolean fixed, DoubleRect rect, double margin, boolean circular) {
        this.node = node;
        // The margin is added to the whole width and height, so a 40x20 rect with margin 10
        // becomes 50x30. The centre stays the centre of the rect, so half the margin lies on each
        // side.
        this.width = rect.width + margin;
        this.height = rect.height + margin;
        this.centerX = rect.getX() + (rect.width * 0.5d);
        this.centerY = rect.getY() + (rect.height * 0.5d);
        this.fixed = fixed;
        this.edges = new ArrayList();
        this.accumulated = Double.MAX_VALUE;
        this.appliedDelta = Double.MAX_VALUE;
        this.maxDistance = -1.7976931348623157E308d;
        this.circular = circular;
        // The same margin is added to both dimensions, so this amounts to the input rect being
        // square; a circular 40x30 rect throws IllegalStateException.
        if (!circular || this.width == this.height) {
            return;
        }
        throw new IllegalStateException("Circular node info must have width equal to height");
    }

    public Node2 getNode() {
        return this.node;
    }

    public double getAppliedDelta() {
        return this.appliedDelta;
    }

    public double getAccumulated() {
        return this.accumulated;
    }

    public void accumulate(double d) {
        this.accumulated += d;
    }

    /**
     * The total gathered since the last commit becomes appliedDelta and counting restarts from
     * zero, so callers can read the previous round while adding up the next one.
     */
    public void commitDelta() {
        this.appliedDelta = this.accumulated;
        this.accumulated = 0.0d;
        this.moved = false;
    }

    public boolean isMoved() {
        return this.moved;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    public double getMaxDistance() {
        return this.maxDistance;
    }

    // Raises the lower bound for the center's y coordinate and moves the center up to it if needed.
    public void setMaxDistance(double d) {
        if (this.maxDistance < d) {
            this.maxDistance = d;
            // Only a center smaller than the new bound moves: with bound 10, centerY 4 becomes 10,
            // while centerY 15 stays.
            if (this.centerY < d) {
                this.bounds = null;
                this.centerY = d;
            }
        }
    }

    void addEdge(LayoutEdge edge) {
        this.edges.add(edge);
    }

    void clearEdges() {
        this.edges.clear();
    }

    public int edgeCount() {
        return this.edges.size();
    }

    public LayoutEdge getEdge(int i) {
        return (LayoutEdge) this.edges.get(i);
    }

    public Point2D2 getCenter() {
        return new Point2D2(this.centerX, this.centerY);
    }

    public double getCenterY() {
        return this.centerY;
    }

    public double getCenterX() {
        return this.centerX;
    }

    public void setCenterX(double d) {
        this.bounds = null;
        this.centerX = d;
    }

    public void setCenterY(double d) {
        // A value not greater than maxDistance is ignored, including one equal to it; after
        // setMaxDistance(10), both setCenterY(10) and setCenterY(5) leave centerY unchanged.
        if (this.maxDistance < d) {
            this.bounds = null;
            this.centerY = d;
        }
    }

    public boolean isFixed() {
        return this.fixed;
    }

    public double getHeight() {
        return this.height;
    }

    public double getWidth() {
        return this.width;
    }

    @Override
    public DoubleRect getBounds() {
        if (this.bounds == null) {
            // The rectangle is centered on the current center and uses the padded size; center
            // (50,30) with size 50x30 gives x 25 and y 15.
            this.bounds = new DoubleRect(this.centerX - (this.width / 2.0d), this.centerY - (this.height / 2.0d), this.width, this.height);
        }
        return this.bounds;
    }

    public static boolean overlaps(LayoutNode first, LayoutNode second) {
        if (first.circular && second.circular) {
            // Two discs overlap when their centers are closer than the sum of the radii; discs
            // that only touch, at exactly that distance, do not overlap.
            double d = first.centerX - second.centerX;
            double d2 = first.centerY - second.centerY;
            return Math.sqrt((d * d) + (d2 * d2)) < (first.getWidth() * 0.5d) + (second.getWidth() * 0.5d);
        } else if (!boxesOverlap(first, second)) {
            return false;
        } else {
            if (!first.circular && !second.circular) {
                return true;
            }
            // The disc is passed first whichever argument it was, which is what overlapsBox
            // requires.
            return overlapsBox(first.circular ? first : second, first.circular ? second : first);
        }
    }

    private static boolean overlapsBox(LayoutNode circle, LayoutNode box) {
        // Requires exactly the first argument to be circular, as overlaps guarantees.
        if (!circle.circular || box.circular) {
            throw new IllegalArgumentException();
        }
        // A disc whose center lies inside the box overlaps it; otherwise it overlaps only if some
        // side of the box comes closer than the radius.
        if (containsPoint(box, circle.centerX, circle.centerY)) {
            return true;
        }
        double width = 0.5d * circle.getWidth();
        // Corners run top-left, top-right, bottom-right, bottom-left, so consecutive pairs plus
        // the last-to-first pair form the four sides.
        Point2D2[] corners = corners(box);
        return distanceToEdge(corners[0], corners[1], circle.centerX, circle.centerY) < width || distanceToEdge(corners[1], corners[2], circle.centerX, circle.centerY) < width || distanceToEdge(corners[2], corners[3], circle.centerX, circle.centerY) < width || distanceToEdge(corners[3], corners[0], circle.centerX, circle.centerY) < width;
    }

    private static Point2D2[] corners(LayoutNode layoutNode) {
        double left = layoutNode.centerX - (layoutNode.width * 0.5d);
        double top = layoutNode.centerY - (layoutNode.height * 0.5d);
        Point2D2 topLeft = new Point2D2(left, top);
        Point2D2 topRight = new Point2D2(left + layoutNode.width, top);
        Point2D2 bottomRight = new Point2D2(left + layoutNode.width, top + layoutNode.height);
        Point2D2 bottomLeft = new Point2D2(left, top + layoutNode.height);
        return new Point2D2[]{topLeft, topRight, bottomRight, bottomLeft};
    }

    // Distance from the point (px, py) to the segment between start and end.
    private static double distanceToEdge(Point2D2 start, Point2D2 end, double px, double py) {
        double startX = start.x;
        double endX = end.x;
        double startY = start.y;
        double endY = end.y;
        double dx = endX - startX;
        double dy = endY - startY;
        double relX = px - startX;
        double relY = py - startY;
        double projected = 0.0d;
        // If the point projects before start, the distance is to start itself; otherwise the
        // vector is re-based at end, and a non-positive dot there means the point lies past end,
        // so the distance is to end.
        if (relX * dx + relY * dy > 0.0d) {
            relX = dx - relX;
            relY = dy - relY;
            double dot = relX * dx + relY * dy;
            if (dot <= 0.0d) {
                projected = 0.0d;
                if (LayoutFacade.bypass) {
                    projected = dot * dot / (dx * dx + dy * dy);
                }
            } else {
                // Between the ends, the squared projection is subtracted to leave the squared
                // perpendicular distance. For start (0,0), end (10,0) and point (4,3), the vector
                // from the point to end is (6,-3), the dot is 60, the projection term is 3600/100
                // = 36, squared is 45 - 36 = 9, and the distance is 3.
                projected = dot * dot / (dx * dx + dy * dy);
            }
        }
        double squared = relX * relX + relY * relY - projected;
        // Rounding can make the difference slightly negative, so it is clamped to zero before the
        // square root.
        if (squared < 0.0d) {
            return 0.0d;
        }
        return Math.sqrt(squared);
    }

    private static boolean containsPoint(LayoutNode layoutNode, double d, double d2) {
        return DoubleRect.contains(layoutNode.centerX - (layoutNode.width * 0.5d), layoutNode.centerY - (layoutNode.height * 0.5d), layoutNode.width, layoutNode.height, d, d2);
    }

    private static boolean boxesOverlap(LayoutNode first, LayoutNode second) {
        double d = first.centerX - (first.width / 2.0d);
        double d2 = first.centerY - (first.height / 2.0d);
        double d3 = second.centerX - (second.width / 2.0d);
        double d4 = second.centerY - (second.height / 2.0d);
        // All four comparisons are strict, so boxes that only share an edge, such as left 0 width
        // 10 and left 10, do not overlap.
        if (!(d + first.width > d3) || !(d2 + first.height > d4) || !(d < d3 + second.width)) {
            return false;
        }
        return d2 < d4 + second.height;
    }
}
