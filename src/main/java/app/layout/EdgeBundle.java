/*
 * Pairs a bend point array with a flag marking a reversed direction.
 */
package app.layout;

import app.geom.Point2D2;

class EdgeBundle {
    Point2D2[] bendPoints;

    boolean reversed;

    public EdgeBundle(Point2D2[] bendPoints, boolean reversed) {
        this.bendPoints = bendPoints;
        this.reversed = reversed;
    }
}
