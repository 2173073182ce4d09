package app.graph.layout;

import java.util.ArrayList;
import java.util.List;

import app.geom.Point2D2;
import app.graph.Edge;

/**
 * A run of collinear bends that {@link CollinearBendHider} took out of an edge path: the position
 * in the reduced path of the point that ends the run, and the places of the hidden bends between
 * the run's two end points.
 */
class BendSegment {
    final Edge edge;

    /**
     * The hidden bends in path order: distances from the start of the run until
     * {@link #setEnds} turns them into fractions of the run's length.
     */
    final List offsets = new ArrayList();

    /**
     * Position of the point that ends the run, counted in the path with the bends of the earlier
     * runs put back.
     */
    final int count;

    BendSegment(Edge edge, int count) {
        this.edge = edge;
        this.count = count;
    }

    /**
     * A run without hidden bends is complete as it is: there is nothing to put back.
     */
    boolean isComplete() {
        return offsets.isEmpty();
    }

    /**
     * Turns the recorded distances into fractions of the distance from p1 to p2, so that the
     * bends keep their places relative to the run when its end points move.
     */
    void setEnds(Point2D2 p1, Point2D2 p2) {
        double length = p1.distanceTo(p2);
        for (int i = 0; i < offsets.size(); i++) {
            double d = ((Double) offsets.get(i)).doubleValue();
            offsets.set(i, new Double(length > 0 ? d / length : 0));
        }
    }
}
