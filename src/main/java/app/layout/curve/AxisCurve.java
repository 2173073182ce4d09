/*
 * Remaps a point's x distance from the center, and its y distance after scaling by ratio, each
 * with the same three-part function while Toggles.flag is false: scaled by slope inside
 * linearXLimit, a quadratic blend up to curveXLimit, then shifted by translate minus curveXLimit.
 * curvature and translate are chosen so the pieces join with equal value and slope, and the sign
 * of each offset is kept.
 */
package app.layout.curve;

import java.awt.geom.Point2D;

import app.graph.Graph;
import app.geom.Point2D2;

final class AxisCurve implements PointMover {
    private Point2D2 c;
    private double ratio;
    private double linearXLimit;
    private double curveXLimit;
    private double slope;
    private double curvature;
    private double translate;

    public AxisCurve(Point2D2 center, double linearLimit, double curveLimit, double aspectRatio, double slope) {
    	boolean inv = Toggles.flag;
        c = center;
        linearXLimit = linearLimit;
        curveXLimit = curveLimit;
        ratio = aspectRatio;
        this.slope = slope;
        // Example: limits 10 and 30 with slope 2 give curvature 1/40 = 0.025 and translate 60 -
        // 0.025 * 400 = 50, so a distance of 20 maps to 37.5 and one of 40 maps to 60. Equal
        // limits make this a division by zero.
        curvature = (slope - 1.0) / (2.0 * (curveLimit - linearLimit));
        translate = slope * curveLimit - curvature * (curveLimit - linearLimit) * (curveLimit - linearLimit);
        if(Graph.flag) Toggles.flag = !inv;
    }

    public void movePoint(Point2D.Double pt) {
    	boolean inv = Toggles.flag;
        double dx = pt.x - c.x;
        double dy = pt.y - c.y;
        double xDistance = Math.abs(dx);
        
        double effectiveX;
        
        computeX: {
            if(xDistance < linearXLimit) {
                effectiveX = xDistance * slope;
                if(!inv) break computeX;
            }
            if (xDistance < curveXLimit) {
                effectiveX = xDistance * slope - (xDistance - linearXLimit) * (xDistance - linearXLimit) * curvature;
                if(inv) effectiveX = translate + xDistance - curveXLimit;
            } else {
                effectiveX = translate + xDistance - curveXLimit;
            }
        }
        
        // An offset of exactly zero maps to zero, so a point on the vertical line through the
        // center keeps its x.
        pt.x = c.x + (dx > 0 ? effectiveX : -effectiveX);
        
        // The y distance is multiplied by ratio before mapping, and the mapped value is divided
        // by it again.
        double yDistance = Math.abs(dy) * ratio;
        double effectiveY;

        if(yDistance < linearXLimit) {
            effectiveY = yDistance * slope;
            if(!inv) {
                pt.y = c.y + (dy > 0 ? effectiveY : -effectiveY) / ratio;
                return;
            }
        }
        if(yDistance < curveXLimit) {
            effectiveY = yDistance * slope - (yDistance - linearXLimit) * (yDistance - linearXLimit) * curvature;
            if(inv) effectiveY = translate + yDistance - curveXLimit;
        } else {
            effectiveY = translate + yDistance - curveXLimit;
        }
        pt.y = c.y + (dy > 0 ? effectiveY : -effectiveY) / ratio;
    }
}
