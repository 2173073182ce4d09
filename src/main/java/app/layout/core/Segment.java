package app.layout.core;

/**
 * Horizontal line segment at a fixed y coordinate.
 */
class Segment {
    /** The y coordinate. */
    int y;

    /** Range of x coordinates (startX,endX). */
    int startX, endX;

    /** y coordinate, start x, end x. */
    Segment(final int y, final int startX, final int endX) {
        // No ordering between startX and endX is enforced.
        this.y = y;
        this.startX = startX;
        this.endX = endX;
    }

    public String toString() {
        return "y=" + y + " x1=" + startX + " x2=" + endX;
    }
}
