/*
 * Classifies points and neighbouring nodes by the side of a node's box they lie on, for bus
 * routing. Point tests, gap regions and node filters read boxes from the layout passed in. The
 * dominant-side methods tally votes per side from neighbour positions and port sides, then return
 * the side with the most votes. No state is kept; where BusRouterDebug.debugLevel is read, the
 * notes below assume it is 0.
 */
package app.graph.layout;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.ItemList;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.BusRouteGeometry;
import app.layout.Port;

// Side codes used here: 1 = above, 2 = below, 4 = right, 8 = left, 15 = all sides / none.
class SweepGeometry {
    /**
     * Equals 1|2|4|8, the union of the four single-side codes.
     */
    private static final byte ALL_SIDES = 15;

    /**
     * The x tests run first, so a point both left of and above the box gets 8. The tests are
     * strict, so a point on the border counts as inside and gets 15. Example: box x 0..10, y 0..20
     * and point (5, -3) give 1.
     */
    public static byte outcode(AbstractGraphLayout layout, Node2 node, Point2D2 point) {
        NodeLayout bounds = layout.getNodeLayout(node);
        double left = bounds.getX();
        double top = bounds.getY();
        double right = left + bounds.getWidth();
        double bottom = top + bounds.getHeight();
        if (point.x < left) return (byte) 8;
        if (point.x > right) return (byte) 4;
        if (point.y < top) return (byte) 1;
        if (point.y > bottom) return (byte) 2;
        return (byte) 15;
    }

    /**
     * Gives the side of the other node's box as seen from point, with the order of tests set by
     * where point lies against node. When point is above or below node, other is first tested for
     * lying wholly left (8) or right (4) of point's x; when point is beside node, the vertical
     * tests come first. A point inside node gives 15. Example: point (10, -5) above node, with
     * other spanning x 20..30, gives 4.
     */
    public static byte edgeOutcode(AbstractGraphLayout layout, Node2 node, Point2D2 point, Node2 other) {
        NodeLayout bounds = layout.getNodeLayout(other);
        double left = bounds.getX();
        double top = bounds.getY();
        double right = left + bounds.getWidth();
        double bottom = top + bounds.getHeight();
        switch (outcode(layout, node, point)) {
            case 1:
                if (left < point.x && right < point.x) return (byte) 8;
                if (left > point.x && right > point.x) return (byte) 4;
                if (bottom < point.y) return (byte) 1;
                if (top > point.y) return (byte) 2;
            case 2:
                if (left < point.x && right < point.x) return (byte) 8;
                if (left > point.x && right > point.x) return (byte) 4;
                if (bottom < point.y) return (byte) 1;
                if (top > point.y) return (byte) 2;
            case 8:
                if (top < point.y && bottom < point.y) return (byte) 1;
                if (top > point.y && bottom > point.y) return (byte) 2;
                if (right < point.x) return (byte) 8;
                if (left > point.x) return (byte) 4;
            case 4:
                if (top < point.y && bottom < point.y) return (byte) 1;
                if (top > point.y && bottom > point.y) return (byte) 2;
                if (right < point.x) return (byte) 8;
                if (left > point.x) return (byte) 4;
        }
        return (byte) 15;
    }

    /**
     * Builds the gap between node and the bounding box of nodes on the given side, spanning both
     * boxes across it; for side 1 it runs from the group's bottom to node's top. Example: node top
     * 100 and group y 20..60 give y 60 and height 40. An unknown side leaves a zero rectangle.
     */
    public static Rectangle2D sideRectangle(AbstractGraphLayout layout, Node2 node, NodeCollection nodes, byte side) {
        int debugLevel = BusRouterDebug.debugLevel;
        Rectangle2D groupBounds = BusRouteGeometry.bounds(layout, nodes.nodeCursor());
        Rectangle2D.Double result = new Rectangle2D.Double();
        switch (side) {
            case 1: {
                double x = Math.min(layout.getX(node), groupBounds.getX());
                double y = groupBounds.getY() + groupBounds.getHeight();
                result.setFrame(x, y,
                        Math.max(layout.getX(node) + layout.getWidth(node), groupBounds.getX() + groupBounds.getWidth()) - x,
                        layout.getY(node) - y);
                // With debugLevel 0, each case stops after setting its own frame.
                if (debugLevel == 0) break;
            }
            case 2: {
                double x = Math.min(layout.getX(node), groupBounds.getX());
                double y = layout.getY(node) + layout.getHeight(node);
                result.setFrame(x, y,
                        Math.max(layout.getX(node) + layout.getWidth(node), groupBounds.getX() + groupBounds.getWidth()) - x,
                        groupBounds.getY() - y);
                if (debugLevel == 0) break;
            }
            case 8: {
                double x = groupBounds.getX() + groupBounds.getWidth();
                double y = Math.min(groupBounds.getY(), layout.getY(node));
                result.setFrame(x, y, layout.getX(node) - (groupBounds.getX() + groupBounds.getWidth()),
                        Math.max(layout.getY(node) + layout.getHeight(node), groupBounds.getY() + groupBounds.getHeight()) - y);
                if (debugLevel == 0) break;
            }
            case 4: {
                double x = layout.getX(node) + layout.getWidth(node);
                double y = Math.min(groupBounds.getY(), layout.getY(node));
                result.setFrame(x, y,
                        groupBounds.getX() - x,
                        Math.max(layout.getY(node) + layout.getHeight(node), groupBounds.getY() + groupBounds.getHeight()) - y);
            }
        }
        return result;
    }

    /**
     * Collects into a new collection the nodes lying wholly beyond node on the given side by at
     * least distance, inclusive. Example: side 1, node top 100 and distance 10 keep a node with
     * bottom 90 and drop one with bottom 95. An unknown side gives no nodes.
     */
    public static NodeCollection filterNodesBySide(AbstractGraphLayout layout, Node2 node, NodeCollection nodes, byte side, double distance) {
        int debugLevel = BusRouterDebug.debugLevel;
        NodeLayout bounds = layout.getNodeLayout(node);
        double left = bounds.getX();
        double top = bounds.getY();
        double right = left + bounds.getWidth();
        double bottom = top + bounds.getHeight();
        NodeCollection result = new NodeCollection();
        for (NodeCursor cursor = nodes.nodeCursor(); cursor.valid(); cursor.next()) {
            Node2 other = cursor.current();
            NodeLayout otherBounds = layout.getNodeLayout(other);
            switch (side) {
                case 1:
                    if (!(top - distance >= otherBounds.getY() + otherBounds.getHeight())) break;
                    result.add(other);
                    // With debugLevel 0, only the given side's test runs, and it runs for every
                    // node.
                    if (debugLevel == 0) break;
                case 2:
                    if (!(bottom + distance <= otherBounds.getY())) break;
                    result.add(other);
                    if (debugLevel == 0) break;
                case 8:
                    if (!(left - distance >= otherBounds.getX() + otherBounds.getWidth())) break;
                    result.add(other);
                    if (debugLevel == 0) break;
                case 4:
                    if (!(right + distance <= otherBounds.getX())) break;
                    result.add(other);
            }
            if (debugLevel != 0) break;
        }
        return result;
    }

    /**
     * Counts, per side, the far nodes (sources if useSource is set, else targets) that lie wholly
     * beyond node's box. A diagonal neighbour counts for two sides; one that overlaps node on both
     * axes counts for none.
     */
    public static byte dominantSideByTarget(AbstractGraphLayout layout, Node2 node, EdgeGroup edges, boolean useSource) {
        int debugLevel = BusRouterDebug.debugLevel;
        NodeLayout bounds = layout.getNodeLayout(node);
        double left = bounds.getX();
        double top = bounds.getY();
        double right = left + bounds.getWidth();
        double bottom = top + bounds.getHeight();
        // Slots 0 to 3 are above, below, left and right, matching codes 1, 2, 8 and 4.
        double[] arr = new double[4];
        for (EdgeCursor cursor = edges.edgeCursor(); cursor.valid(); cursor.next()) {
            NodeLayout otherBounds = layout.getNodeLayout(useSource ? cursor.current().source() : cursor.current().target());
            if (otherBounds.getY() + otherBounds.getHeight() < top) arr[0] += 1.0;
            if (otherBounds.getY() > bottom) arr[1] += 1.0;
            if (otherBounds.getX() + otherBounds.getWidth() < left) arr[2] += 1.0;
            if (otherBounds.getX() > right) arr[3] += 1.0;
            if (debugLevel != 0) break;
        }
        // Strict comparisons keep the earlier slot on ties, and no votes at all leave 1. Example:
        // counts {2, 2, 0, 3} give 4, and {2, 2, 0, 0} give 1.
        double best = 0.0;
        int i = 1;
        if (arr[0] > best) { i = 1; best = arr[0]; }
        if (arr[1] > best) { i = 2; best = arr[1]; }
        if (arr[2] > best) { i = 8; best = arr[2]; }
        if (arr[3] > best) { i = 4; best = arr[3]; }
        return (byte) i;
    }

    // Returns the first unoccupied port registered for the edge, or the first port if all are occupied.
    private static Port findEdgeData(Edge edge, boolean useSource, Graph graph) {
        int debugLevel = BusRouterDebug.debugLevel;
        // The layout's map under Port.SOURCE or Port.TARGET holds a collection of ports per edge.
        // A missing map, a missing entry and an empty collection each give null.
        NodeMap portMap = graph.getMap(useSource ? Port.SOURCE : Port.TARGET);
        if (portMap != null && portMap.get(edge) != null) {
            Collection ports = (Collection) portMap.get(edge);
            if (ports.isEmpty()) return null;
            Port result = null;
            for (Iterator iterator = ports.iterator(); iterator.hasNext(); ) {
                Port candidate = (Port) iterator.next();
                if (result == null) result = candidate;
                if (!candidate.isOccupied()) {
                    result = candidate;
                    // With debugLevel 0, the search stops at the first unoccupied port.
                    if (debugLevel == 0) break;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * A port open on every side says nothing about direction, so dominantSide adds no votes for
     * such a port.
     */
    private static boolean hasAllSides(Port port) {
        return port.hasSide(4) && port.hasSide(8) && port.hasSide(1) && port.hasSide(2);
    }

    /**
     * Votes for the side where the group's edges meet node. Votes come from the first edge's
     * target port, each edge's source port and source position, and a half-vote bias from how the
     * sources are spread.
     */
    public static byte dominantSide(AbstractGraphLayout layout, Node2 node, EdgeGroup edges) {
        int debugLevel = BusRouterDebug.debugLevel;
        NodeLayout bounds = layout.getNodeLayout(node);
        double left = bounds.getX();
        double top = bounds.getY();
        double right = left + bounds.getWidth();
        double bottom = top + bounds.getHeight();
        double[] arr = new double[4];
        // Each side that the first edge's target port allows gets one vote.
        Port targetPort = findEdgeData(edges.first(), false, layout);
        if (targetPort != null && !hasAllSides(targetPort)) {
            if (targetPort.hasSide(1)) arr[0] += 1.0;
            if (targetPort.hasSide(2)) arr[1] += 1.0;
            if (targetPort.hasSide(8)) arr[2] += 1.0;
            if (targetPort.hasSide(4)) arr[3] += 1.0;
        }
        for (EdgeCursor cursor = edges.edgeCursor(); cursor.valid(); cursor.next()) {
            Edge edge = cursor.current();
            Port sourcePort = findEdgeData(edge, true, layout);
            if (sourcePort != null && !hasAllSides(sourcePort)) {
                // Source port sides vote for the opposite side of node: a port on the source's
                // bottom counts for above, and one on its right counts for left.
                if (sourcePort.hasSide(2)) arr[0] += 1.0;
                if (sourcePort.hasSide(1)) arr[1] += 1.0;
                if (sourcePort.hasSide(4)) arr[2] += 1.0;
                if (sourcePort.hasSide(8)) arr[3] += 1.0;
            }
            NodeLayout otherBounds = layout.getNodeLayout(edge.source());
            if (otherBounds.getY() + otherBounds.getHeight() < top) arr[0] += 1.0;
            if (otherBounds.getY() > bottom) arr[1] += 1.0;
            if (otherBounds.getX() + otherBounds.getWidth() < left) arr[2] += 1.0;
            if (otherBounds.getX() > right) arr[3] += 1.0;
            if (debugLevel != 0) break;
        }
        // The 0.5 goes to left and right if the sources spread more vertically, otherwise to above
        // and below. All other votes are whole, so the bias only settles equal counts. Example: no
        // other votes plus a vertical spread give 8.
        if (isVerticallySpread(layout, edges)) {
            arr[2] += 0.5;
            arr[3] += 0.5;
            if (debugLevel != 0) {
                arr[0] += 0.5;
                arr[1] += 0.5;
            }
        } else {
            arr[0] += 0.5;
            arr[1] += 0.5;
        }
        double best = 0.0;
        int i = 1;
        if (arr[0] > best) { i = 1; best = arr[0]; }
        if (arr[1] > best) { i = 2; best = arr[1]; }
        if (arr[2] > best) { i = 8; best = arr[2]; }
        if (arr[3] > best) { i = 4; best = arr[3]; }
        return (byte) i;
    }

    // True if the source centers of the edges vary more in y than in x.
    static boolean isVerticallySpread(AbstractGraphLayout layout, EdgeGroup edges) {
        int debugLevel = BusRouterDebug.debugLevel;
        double meanX = 0.0;
        double meanY = 0.0;
        for (EdgeCursor cursor = edges.edgeCursor(); cursor.valid(); cursor.next()) {
            Edge edge = cursor.current();
            meanX = layout.getCenterX(edge.source()) + meanX;
            meanY = layout.getCenterY(edge.source()) + meanY;
            if (debugLevel != 0) break;
        }
        // An empty group divides zero by zero here, but the second loop then never runs and the
        // result is false.
        meanX /= (double) edges.size();
        meanY /= (double) edges.size();
        // Unscaled sums of squared deviations suffice, since only their order is compared.
        // Example: sources at (0, 0) and (0, 10) give 0 in x and 50 in y, so the result is true;
        // equal sums give false.
        double varianceX = 0.0;
        double varianceY = 0.0;
        for (EdgeCursor cursor = edges.edgeCursor(); cursor.valid(); cursor.next()) {
            double dx = meanX - layout.getCenterX(cursor.current().source());
            varianceX += dx * dx;
            double dy = meanY - layout.getCenterY(cursor.current().source());
            varianceY += dy * dy;
            if (debugLevel != 0) return false;
        }
        return varianceY > varianceX;
    }

    /**
     * Swaps above with below and left with right; 15 and any other code give 15.
     */
    public static byte opposite(byte side) {
        switch (side) {
            case 1: return (byte) 2;
            case 2: return (byte) 1;
            case 4: return (byte) 8;
            case 8: return (byte) 4;
            default: return (byte) 15;
        }
    }

    public static boolean sameX(Point2D2 first, Point2D2 second) { return first.x == second.x; }
    public static boolean sameY(Point2D2 first, Point2D2 second) { return first.y == second.y; }

    /**
     * Uses the first segment of points, so the list needs two entries. Equal x means a vertical
     * segment, giving above or below by the first point's y against node's center; otherwise the
     * side is left or right by its x. Example: (5, 0) then (5, 20) with center y 30 give 1.
     */
    public static byte sideOfSegment(AbstractGraphLayout layout, Node2 node, ItemList points) {
        Point2D2 first = (Point2D2) points.get(0);
        Point2D2 second = (Point2D2) points.get(1);
        if (sameX(first, second)) {
            if (first.y < layout.getCenterY(node)) return (byte) 1;
            return (byte) 2;
        }
        if (first.x < layout.getCenterX(node)) return (byte) 8;
        return (byte) 4;
    }
}
