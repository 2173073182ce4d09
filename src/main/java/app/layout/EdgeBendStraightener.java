/*
 * Runs a delegate stage, then rebuilds each bent edge's path as source point, bends and target
 * point and removes middle points that lie on a straight line. The new path is written back only
 * when its length changed. Outside strict mode, points nearly on top of the previous kept point
 * are dropped first. Straightness is tried on raw coordinates and then on coordinates rounded by
 * roundPoint. In strict mode a collinear point must also be passed monotonically to go, so a path
 * that doubles back keeps its turn.
 */
package app.layout;

import app.geom.GeometryUtil;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.ItemList;
import app.graph.PointCursor;

/**
 * The purpose of this stage is to remove useless edge bends. If an edge has three consecutive bend
 * points that are collinear, the middle bend is removed.
 */
public class EdgeBendStraightener extends DelegatingLayoutStage
{
    /**
     * Number of decimal places roundPoint keeps; the constructor sets it to 2.
     */
    private double tolerance;
    /**
     * When true, near-duplicate points are kept and removal also requires isMonotone.
     */
    private boolean strict;

    /**
     * Distance below which removeCloseBends treats a point as coinciding with the previous kept
     * one.
     */
    private final static double EPSILON = 1.0E-6D;

    public EdgeBendStraightener() {
        this.tolerance = 2.0D;
    }

    @Override
    public boolean canLayout(AbstractGraphLayout graph)
    {
        return true;
    }

    public double getTolerance() {
        return this.tolerance;
    }

    public void setTolerance( double tolerance ) {
        this.tolerance = tolerance;
    }

    public boolean isStrict() {
        return this.strict;
    }

    public void setStrict( boolean strict ) {
        this.strict = strict;
    }

    public void doLayout(AbstractGraphLayout graph) {
        int gl = AbstractGraphLayout.guard;
        PointCursor cr;
        // The delegate runs first, so straightening works on the paths it produced.
        this.doLayoutDelegate( graph );
        EdgeCursor ec = graph.getEdgeCursor();

        while ( ec.ok() )
        {
            Edge e = ec.edge();
            EdgeBends bends = graph.getEdgeLayout(e);
            // An edge with no bends is a single segment and is skipped.
            if ( bends.getBendCount() >= 1 ) {
                ItemList bs = new ItemList();
                bs.add(graph.getAbsoluteSourcePoint(e));

                int count = 0;
                while (true) {
                    if (count < bends.getBendCount()) {
                        bs.add(bends.getBend(count));
                        ++count;
                        if (gl != 0)
                            break;
                        continue;
                    }

                    bs.add(graph.getAbsoluteTargetPoint(e));
                    // count becomes the full path length, bends plus both end points, so the check
                    // after the loop can tell whether any point was removed.
                    count = bs.size();
                    break;
                }

                if (!this.strict) {
                    removeCloseBends( bs );
                }

                // Slides a window prev, c, n along the path, with c as the candidate for removal.
                // removeCloseBends keeps the first and last point, so c always exists. With only
                // two points n is null and nothing is tested.
                cr = bs.firstCell();
                Point2D2 prev = (Point2D2)cr.getValue();
                PointCursor ci = cr.next();
                Point2D2 c = (Point2D2)ci.getValue();
                PointCursor ni = ci.next();
                // size of the path before straightening
                int expected;

                while (true) {
                    if (ni != null) {
                        Point2D2 n = (Point2D2)ni.getValue();
                        PointCursor following = ni.next();
                        // Inside the loop expected is reused as a flag for the raw straightness
                        // test; it takes the path length only after the loop.
                        expected = isStraight(prev, c, n) ? 1 : 0;
                        if (gl != 0) {
                            break;
                        }

                        check: {
                            // On removal prev stays put, so the next test spans the gap left by c.
                            // prev advances to c only when c is kept.
                            if (expected != 0) {
                                bs.removeCell(ci);
                                if (gl == 0) {
                                    break check;
                                }
                            }

                            // Second chance on rounded coordinates. With tolerance 2, a middle
                            // point (1, 1.004) between (0, 0) and (2, 2) rounds to (1, 1.0) and
                            // passes here.
                            if (isStraight(roundPoint(prev), roundPoint(c), roundPoint(n))) {
                                bs.removeCell(ci);
                                if (gl != 0) {
                                    prev = c;
                                }
                            } else {
                                prev = c;
                            }
                        }

                        ci = ni;
                        c = n;
                        ni = following;
                        if (gl == 0) {
                            continue;
                        }
                    }

                    // Holds the pre-removal length, to compare with the current size.
                    expected = count;
                    break;
                }

                // setPath runs only if some point was removed, so unchanged edges are not
                // rewritten.
                if ( expected != bs.size() ) {
                    graph.setPath( e, bs );
                }
            }
            ec.next();
            if (gl != 0) {
                break;
            }
        }
    }

    /**
     * Removes each interior point lying within EPSILON of the last kept point. For example, (0,0),
     * (0,1e-7), (5,0) loses the middle point. The first point is never a candidate, and the equals
     * check against the last cell keeps the target point. Paths of two or fewer points are
     * returned untouched.
     */
    private static void removeCloseBends(ItemList path) {
        int gl = AbstractGraphLayout.guard;
        if (path.size() <= 2)
            return;

        PointCursor tc = path.lastCell();
        PointCursor fc = path.firstCell();
        Point2D2 prev = (Point2D2) fc.getValue();
        PointCursor mc = fc.next();

        while (mc != null) {
            Point2D2 current = (Point2D2) mc.getValue();
            // prev is not advanced on removal, so a run of near-duplicates collapses onto its
            // first point.
            if (!mc.equals(tc) && Point2D2.distance( prev, current ) < EPSILON) {
                path.removeCell( mc );
                if (gl != 0)
                    prev = current;
            }
            else
                prev = current;
            mc = mc.next();

            if (gl != 0)
                break;
        }
    }

    /**
     * Requires both the x and the y step to agree in strict-greater direction. For example, x
     * values 0, 5, 10 give false, false and pass, 0, 5, 0 give false, true and fail, and a
     * constant axis gives false, false and passes.
     */
    private  boolean isMonotone( Point2D2 f, Point2D2 m, Point2D2 t ) {
        boolean xGe = f.x > m.x;
        boolean mxGe = m.x > t.x;
        boolean yGe = f.y > m.y;
        boolean myGe = m.y > t.y;
        return xGe == mxGe && yGe == myGe;
    }

    private  boolean isStraight( Point2D2 prev, Point2D2 current, Point2D2 next ) {
        // Outside strict mode, collinearity alone decides.
        return GeometryUtil.isCollinear( prev, current, next ) && ( !this.strict || isMonotone( prev, current, next ) );
    }

    /**
     * Scales by 10 to the power tolerance, rounds and scales back. With tolerance 2, 1.234 becomes
     * rint(123.4) / 100 = 1.23. Math.rint sends halves to the even neighbor.
     */
    private  Point2D2 roundPoint( Point2D2 p ) {
        double factor = Math.pow( 10.0D, this.tolerance );
        double x = Math.rint( p.getX() * factor ) / factor;
        double y = Math.rint( p.getY() * factor ) / factor;
        return new Point2D2( x, y );
    }
}
