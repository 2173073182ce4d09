/*
 * Places edge routes in three rows and records each route's point in routePoints. First, main
 * routes are laid left to right, centered on y = 0. Then two side rows start where the main row
 * ended, one at positive y and one at negative y. Next, bounds with margins are derived from the
 * extremes. Finally, every stored point is shifted so that the bounds corner becomes the origin.
 */
package layout.hierarchic.sameLayer;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.NodeCollection;
import app.graph.PointIterator;
import app.layout.EdgeRoute;

import java.util.Iterator;

class RowLayout extends AbstractNodeData {

    /**
     * When startFlag and endFlag differ, the right side goes to positive y and the left side to
     * negative y. When they are equal, the two sides swap rows.
     */
    private final boolean startFlag;
    private final boolean endFlag;

    public RowLayout(double coordinate, boolean startFlag, boolean endFlag) {
        super(coordinate);
        this.startFlag = startFlag;
        this.endFlag = endFlag;
    }

    private boolean sidesDiffer() {
        return startFlag != endFlag;
    }

    void layout(RouteRows ctx) {
        boolean flag = Flags.abort;
        // The band of plus or minus offset/2 is the starting extent, so the bounds have at least
        // that height even with no routes.
        double yOffset = offset * 0.5D;
        double minY = -yOffset;
        double maxY = yOffset;
        double xPos = 0.0D;
        PointIterator it1 = ctx.getRoutes().iterator();
        NodeCollection leftEdges = null;
        while(true) {
            
            if(it1.valid()) {
                EdgeRoute route = (EdgeRoute) it1.current();
                // Centers each route on y = 0. A thickness of 4 gives y = -2 and a bottom of 2.
                double y = 0.0D - route.getThickness() * 0.5D;
                Point2D2 pt = new Point2D2(xPos, y);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y + route.getThickness());
                routePoints.put(route, pt);
                // Routes follow one another with a gap of 3. For lengths 10 and 20, x is 0, then
                // 13, and the next route starts at 36.
                xPos += (route.getLength() + 3D);
                it1.advance();
                if(flag) {
                    leftEdges = ctx.getRightSide();
                    break;
                }
                
                if(flag)
                	break;
                continue;
            }
            
            if(sidesDiffer()) {
                leftEdges = ctx.getLeftSide();
            } else {
                leftEdges = ctx.getRightSide();
            }
            break;
        }
        // Both side rows start at the x where the main row ended.
        double rightCursor = xPos;
        NodeCollection rightEdges = sidesDiffer() ? ctx.getRightSide() : ctx.getLeftSide();
        it1 = rightEdges.iterator();
        do {
            
            if(!it1.valid())
                break;
            EdgeRoute route = (EdgeRoute) it1.current();
            // A route in the positive row starts below the band at its sideExtent plus offset/2.
            // Only maxY grows here.
            double y = 0.0D + RouteSizing.sideExtent(route) + yOffset;
            Point2D2 pt = new Point2D2(xPos, y);
            maxY = Math.max(maxY, y + route.getThickness());
            routePoints.put(route, pt);
            xPos += (route.getLength() + 3D);
            it1.advance();
        } while(!flag);
        it1 = leftEdges.iterator();
        do {
            
            if(!it1.valid())
                break;
            EdgeRoute route = (EdgeRoute) it1.current();
            // The route's far edge lies at thickness plus sideExtent plus offset/2 above zero, so
            // the negative row mirrors the positive one.
            double y = 0.0D - route.getThickness() - RouteSizing.sideExtent(route) - yOffset;
            Point2D2 pt = new Point2D2(rightCursor, y);
            minY = Math.min(minY, y);
            routePoints.put(route, pt);
            rightCursor += (route.getLength() + 3D);
            it1.advance();
        } while(!flag);
        // the wider of both rows determines the width
        double totalWidth = Math.max(xPos, rightCursor) - 3D + RouteSizing.margins().top;
        // The bounds start at the left margin to the left of x = 0 and at the bottom margin beyond
        // minY.
        bounds = new DoubleRect(-RouteSizing.margins().left, minY - RouteSizing.margins().bottom, totalWidth, maxY - minY + RouteSizing.margins().bottom + RouteSizing.margins().right);
        // coordinate is the distance from the bounds' top edge down to the zero line. size is
        // where the bounds end, measured from that line.
        coordinate = Math.abs(bounds.getY());
        size = bounds.getY() + bounds.getHeight();
        // Subtracting the bounds corner moves every point into bounds-relative coordinates. For
        // example, a left margin of 5 moves x = 0 to 5.
        double xOrigin = bounds.getX();
        double yOrigin = bounds.getY();
        Iterator routes = ctx.getRouteIterator();
        do {
            
            if(!routes.hasNext())
                break;
            EdgeRoute route = (EdgeRoute) routes.next();
            Point2D2 pt = (Point2D2) routePoints.get(route);
            Point2D2 shifted = new Point2D2(pt.getX() - xOrigin, pt.getY() - yOrigin);
            routePoints.put(route, shifted);
        } while(!flag);
    }
}
