/*
 * Produces outline points for a node by flattening an ellipse that surrounds the node's bounds
 * with a margin of 3 on every side. Only the endpoints of the resulting straight segments are
 * kept.
 */
package app.layout.core;

import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import app.geom.Point2D2;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;

/**
 * A specialized and very simple ShapePointProvider implementation that
 * generates points on an oval slightly larger than the bounds of a node.
 */
public final class EllipsePointProvider implements ShapePointProvider
{
  @SuppressWarnings("unchecked") 
    public List getShapePoints(final AbstractGraphLayout graph, final Node2 v) {
        boolean ABORT = LayoutFacade.ABORT;
        final NodeLayout bounds = graph.getNodeBounds(v);
        // The frame grows by 3 on each side, so a node 40 wide at x=10 gets an ellipse starting at
        // x=7 that is 46 wide.
        final Ellipse2D.Double ellipse = new Ellipse2D.Double(bounds.getX() - 3, bounds.getY() - 3, bounds.getWidth() + 6, bounds.getHeight() + 6);
        final PathIterator pi = ellipse.getPathIterator(null, 3);
        final ArrayList result = new ArrayList(32);
        final double[] coords = new double[6];
        while(!pi.isDone()) {
            // A flattening iterator yields only MOVETO, LINETO and CLOSE segments; CLOSE adds no
            // point, so only the first two add coordinates.
            switch(pi.currentSegment(coords)){
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    result.add(new Point2D2(coords[0], coords[1]));
            }
            pi.next();
            if(ABORT) break;
        }
        return result;
    }
}
