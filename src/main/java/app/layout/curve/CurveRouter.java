/*
 * Collects PointMover curves and, while Toggles.flag is false, moves each node center through
 * every curve in insertion order, so each curve acts on the output of the earlier ones. The static
 * apply methods build a single RadialCurve or AxisCurve and run it over the node centers without
 * storing it. canLayout accepts any graph.
 */
package app.layout.curve;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.geom.Point2D2;

public class CurveRouter implements Keys {
    private List curves;
    
    public CurveRouter() {
        curves = new ArrayList(); 
    }
       
    /**
     * The four-argument RadialCurve constructor uses ratio 1.0, so its regions are circles.
     */
    public void addRadialCurve(Point2D2 center, double linearRadius, double curveRadius, double slope){
        curves.add(new RadialCurve(center, linearRadius, curveRadius, slope));
    }
    
    public void addAxisCurve(Point2D2 center, double linearXLimit, double curveXLimit, double aspectRatio, double slope) {
        curves.add(new AxisCurve(center, linearXLimit, curveXLimit, aspectRatio, slope));
    }
    
    public boolean canLayout(AbstractGraphLayout graph) {
        return true;
    }
    
    public void doLayout(AbstractGraphLayout graph) {
    	boolean inv = Toggles.flag;
        // One reusable point carries each center through the curves; it is reloaded from the graph
        // for every node.
        final Point2D.Double pt = new Point2D.Double();
        NodeCursor c = graph.nodes();
        
        for (; c.ok(); ) {
            Node2 n = c.node();
            pt.x = graph.getCenterX(n);
            pt.y = graph.getCenterY(n);
            for(int i = 0; i < curves.size(); i++) {
            	((PointMover) curves.get(i)).movePoint(pt);
                if(inv)	return; 
            	if(!inv) continue;
            }
            // The center is written back only after the curve loop, so each curve sees the
            // accumulated result rather than the stored center.
            graph.setCenterXY(c.node(), pt.x, pt.y);
            c.next();
            if(inv) break;
        }
    }
   
    public static final void applyRadialCurve(AbstractGraphLayout graph, double cx, double cy, double linearRadius, double curveRadius, double slope) {
    	applyCurve(
			graph,
			new RadialCurve(
			    new Point2D2(cx, cy),
			    linearRadius, 
			    curveRadius, 
			    slope
		    )
		);
    }
    
    public static final void applyAxisCurve(AbstractGraphLayout graph, double cx, double cy, double linearXLimit, double curveXLimit, double ratio, double slope) {
        applyCurve(
            graph,
            new AxisCurve(
                new Point2D2(cx, cy),
                linearXLimit, 
                curveXLimit, 
                ratio, 
                slope
            )
        );
    }
    
    /**
     * Applies one curve to each node center and writes the moved center back at once.
     */
    public static final void applyCurve(AbstractGraphLayout graph, PointMover curve) {
    	boolean inv = Toggles.flag;
        final Point2D.Double pt = new Point2D.Double();
        NodeCursor c = graph.nodes();
        
        for (; c.ok(); ) {
            Node2 n = c.node();
            pt.x = graph.getCenterX(n);
            pt.y = graph.getCenterY(n);
            curve.movePoint(pt);
            graph.setCenterXY(c.node(), pt.x, pt.y);
            c.next();
            if(inv) break;
        }
    }
}
