/*
 * Strips the bend points that lie on a straight line between their neighbors from each selected
 * edge, runs the delegate layouter, and then inserts points back. doLayout records each stretch's
 * removed points in a BendSegment kept in hiddenBends. The restore pass finds each stretch by its
 * stored count along the edge's point list after the delegate has moved it.
 */
package app.graph.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.ItemList;
import app.graph.NodeMap;
import app.graph.PointCursor;
import app.geom.GeometryUtil;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;

/**
 * A layout stage that temporarily removes bends that lie
 * on a line through their neighbors and places them back
 * once the core layouter has finished.
 */
public class CollinearBendHider
        extends DelegatingLayoutStage {

    /**
     * A data provider key that is used to determine whether an edge
     * will be handled or not. May not be provided,
     * in which case all edges will be handled.
     */
    public static final Object SELECTED_EDGES =
            "CollinearBendHider#SELECTED_EDGES";

    public CollinearBendHider(Keys coreLayouter) {
        super(coreLayouter);
    }

    /**
     * Accepts every graph without asking the delegate.
     */
    public boolean canLayout(AbstractGraphLayout layoutGraph) {
        return true;
    }

    public void doLayout(AbstractGraphLayout layoutGraph) {
        List hiddenBends = new ArrayList();

        NodeMap segmentMap = layoutGraph.getDataProvider(SELECTED_EDGES);

        for (EdgeCursor ec = layoutGraph.getEdgeCursor();
                ec.valid(); ec.next()) {
            Edge e = ec.current();
            if (segmentMap == null || segmentMap.getBool(e)) {
                // The first two points are read without checks, so the list must hold at least
                // both end points.
                ItemList bends = layoutGraph.getEdgeBendsWithEnds(e);
                PointCursor pc = bends.firstCursor();
                Point2D2 p = (Point2D2) pc.current();

                pc = pc.next();
                Point2D2 currentNeighbourA = (Point2D2) pc.current();

                int bendCount = bends.size();
                int index = 1;

                // p is the fixed start of the current stretch, currentNeighbourA the point being
                // tested and pc2 the point after it. index counts the steps taken from the start
                // of the original list.
                BendSegment segment = new BendSegment(e, index);
                PointCursor pc2 = pc.next();
                while (pc2 != null) {
                    Point2D2 currentNeighbourB = (Point2D2) pc2.current();
                    // A point on the line is dropped and its distance from p recorded, while p
                    // stays, so a run of collinear points collapses into one stretch. Example: p
                    // (0,0), A (5,0), B (10,0) removes A with offset 5, and B becomes the new A.
                    if (GeometryUtil.isCollinear(p, currentNeighbourB, currentNeighbourA)) {
                        // remove the collinear point
                        Double d = new Double(p.distanceTo(currentNeighbourA));
                        segment.offsets.add(d);
                        bends.remove(pc2.previous());
                        currentNeighbourA = currentNeighbourB;
                    }
                    else {
                        // A is a real bend, so the stretch p to A is closed and a new one starts
                        // at A.
                        addSegment(p, currentNeighbourA, segment, hiddenBends);

                        segment = new BendSegment(e, index + 1);
                        p = currentNeighbourA;
                        currentNeighbourA = currentNeighbourB;
                    }
                    pc2 = pc2.next();
                    index++;
                }
                // The loop leaves one stretch open; it is recorded only if it hid points.
                if (!segment.offsets.isEmpty()) {
                    addSegment(p, currentNeighbourA, segment, hiddenBends);
                }
                // if we removed bends, we assign the new bends
                if (bends.size() < bendCount) {
                    layoutGraph.setEdgeBends(e, bends);
                }
            }
        }
        getDelegate().doLayout(layoutGraph);

        // put the hidden bends back onto their segments
        for (Iterator it = hiddenBends.iterator(); it.hasNext();) {
            BendSegment segment = (BendSegment) it.next();
            ItemList bends = layoutGraph.getEdgeBendsWithEnds(segment.edge);
            Point2D2 p = (Point2D2) bends.getFirst();
            PointCursor pc = bends.firstCursor();
            // Walks count steps from the first point, so p ends on the point at position count - 1
            // (counting from 0) and pc on the one after it. Example: count 1 sets p to the first
            // point and leaves pc on the second.
            for (int i = segment.count; pc != null && i > 0; i--, pc = pc.next()) {
                if (i == 1) {
                    p = (Point2D2) pc.current();
                }
            }
            // An edge that now has fewer points than the stored count is left unchanged.
            if (pc != null) {
                Point2D2 currentNeighbourA = (Point2D2) pc.current();
                for (Iterator it2 = segment.offsets.iterator(); it2.hasNext();) {
                    Double d = (Double) it2.next();
                    // Each stored offset scales the vector from p to currentNeighbourA. Inserting
                    // every point before pc keeps them in stored order.
                    bends.insertBefore(
                            new Point2D2(
                                    p.x + d.doubleValue() * (currentNeighbourA.x - p.x),
                                    p.y + d.doubleValue() * (currentNeighbourA.y - p.y)),
                            pc);
                }
                layoutGraph.setEdgeBends(segment.edge, bends);
            }
        }
    }

    /**
     * A segment that reports itself complete is not recorded again; any other gets its ends and
     * joins the restore list.
     */
    private void addSegment(Point2D2 p1, Point2D2 p2, BendSegment segment, List l) {
        if (segment.isComplete()) {
            return;
        }
        segment.setEnds(p1, p2);
        l.add(segment);
    }
}
