/*
 * Moves a point in place; AxisCurve and RadialCurve implement it.
 */
package app.layout.curve;

import java.awt.geom.Point2D;

public interface PointMover {
    public void movePoint(Point2D.Double pt);
}
