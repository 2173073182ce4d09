package app.layout;

import java.util.Comparator;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.EdgeMap;

/**
 * Orders the edges at a node clockwise around the node, by the point the map holds for each
 * edge, starting at the top left corner of the node box.
 */
class EdgeOrderComparator implements Comparator {
    private final DoubleRect nodeRect;
    private final EdgeMap points;

    EdgeOrderComparator(DoubleRect nodeRect, EdgeMap points) {
        this.nodeRect = nodeRect;
        this.points = points;
    }

    public int compare(Object a, Object b) {
        return Double.compare(angleOf((Point2D2) this.points.get(a)), angleOf((Point2D2) this.points.get(b)));
    }

    /**
     * The clockwise angle from the top left corner to the point, seen from the node center, in
     * [0, 2 pi). With y growing downwards atan2 grows clockwise.
     */
    private double angleOf(Point2D2 point) {
        Point2D2 center = this.nodeRect.getCenter();
        double start = Math.atan2(this.nodeRect.y - center.y, this.nodeRect.x - center.x);
        double angle = Math.atan2(point.y - center.y, point.x - center.x) - start;
        return angle < 0 ? angle + 2 * Math.PI : angle;
    }
}
