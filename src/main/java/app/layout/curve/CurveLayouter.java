package app.layout.curve;

import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;

/**
 * Transforms the node centres about the origin: mode 0 mirrors them at the x axis, mode 1 at the
 * y axis, and mode 2 turns them by the angle set as radius, in radians, counterclockwise.
 */
public class CurveLayouter implements Keys {
    private int mode;
    private double radius;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean canLayout(AbstractGraphLayout graph) {
        return true;
    }

    public void doLayout(AbstractGraphLayout graph) {
        double cos = Math.cos(radius);
        double sin = Math.sin(radius);
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            Node2 n = c.node();
            double x = graph.getCenterX(n);
            double y = graph.getCenterY(n);
            if (mode == 0) {
                graph.setCenterXY(n, x, -y);
            } else if (mode == 1) {
                graph.setCenterXY(n, -x, y);
            } else {
                graph.setCenterXY(n, x * cos - y * sin, x * sin + y * cos);
            }
        }
    }
}
