package app.layout.grouping;

import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Internal class which places the nodes in a linear, horizontal fashion.
 */
public class StackedPlacer extends RouteLayout {
    
    /**
     * Guard flag tested by the loops of the group layouters; nothing sets it.
     */
    static int count;

    private double gap = 5;
    
    /**
     * @return the distance between consecutive nodes in a linear path.
     */
    public double getGap() {
        return gap;
    }

    /**
     * @param g the distance between consecutive nodes in a linear path.
     */
    public void setGap(double g) {
        this.gap = g;
    }

    /**
     * Places nodes in cursor order along x, each r/2 from its centre to its edge, with gap between
     * neighbours. For example, half-sizes 10 and 4 with gap 5 give centres at 10 and 29. All
     * centres then move to y = the largest half-size.
     */
    protected void applyToGraph(AbstractGraphLayout alg) {
        // maxY0 = 0 if graph is empty
        double maxY0 = 0;
        // x-position
        double px = 0;
        for (NodeCursor nc = alg.getNodeCursor(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            double height = LayoutMath.nodeRadius(alg, n) * 0.5;
            maxY0 = Math.max(maxY0, height);
            px = px + height;
            alg.setCenterXY(n, px, 0);
            px += (height + gap);
        }
        // second iteration: apply y-delta
        for (NodeCursor nc = alg.getNodeCursor(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            double cx = alg.getCenterX(n);
            alg.setCenterXY(n, cx, maxY0);
        }
    }

}
