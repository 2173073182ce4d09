/*
 * Remaps a point's distance from a center along its direction while Toggles.flag is false: scaled
 * by slope inside linearRadius, a quadratic blend up to curveRadius, then shifted by translate
 * minus curveRadius. The y offset is divided by ratio before measuring and multiplied back
 * afterwards, so the regions are ellipses.
 */
package app.layout.curve;

import java.awt.geom.Point2D;

import app.geom.Point2D2;

final class RadialCurve implements PointMover {
    private Point2D2 center;
    private double linearRadius;
    private double curveRadius;
    private double slope;
    private double ratio;
    private double curvature;
    private double translate;

    public RadialCurve(Point2D2 center, double linearRadius, double curveRadius, double slope) {
        this(center, linearRadius, curveRadius, 1.0, slope);
    }
    
    public RadialCurve(Point2D2 center, double linearRadius, double curveRadius, double ratio, double slope) {
        this.center = center;
        this.linearRadius = linearRadius;
        this.curveRadius = curveRadius;
        this.slope = slope;
        this.ratio = ratio;
        // The pieces meet with equal value, and with slope 1 at curveRadius; for example, radii 10
        // and 30 with slope 2 give curvature 0.025 and translate 50, and equal radii divide by
        // zero.
        curvature = (slope - 1.0) / (2.0 * (curveRadius - linearRadius));
        translate = slope * curveRadius - curvature * (curveRadius - linearRadius) * (curveRadius - linearRadius);
    }

    public void movePoint(Point2D.Double pt) {
    	boolean inv = Toggles.flag;
        double dx = pt.x - center.x;
        double dy = (pt.y - center.y) / ratio; 
        double distance = Math.sqrt(dx * dx + dy * dy);
        double effectiveDistance;

        // A point at the center stays put; returning here also keeps the divisions by distance
        // below from dividing by zero.
        if(distance == 0) return;
        if(distance < linearRadius) {
            effectiveDistance = distance * slope;
            if(!inv) {
                pt.x = center.x + dx * effectiveDistance / distance;
                pt.y = center.y + ratio * dy * effectiveDistance / distance;
                return;
            }
        }
        if(distance < curveRadius) {
            effectiveDistance = distance * slope - (distance - linearRadius) * (distance - linearRadius) * curvature;
            if(inv) effectiveDistance = translate + distance - curveRadius;
        } else {
            effectiveDistance = translate + distance - curveRadius;
        }
        pt.x = center.x + dx * effectiveDistance / distance;
        pt.y = center.y + ratio * dy * effectiveDistance / distance;
    }
}
