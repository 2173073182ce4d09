/*
 * Picks one connection point for a node and its group of edges. It routes each edge, builds a
 * search rectangle around the node, gathers obstacle rectangles from nearby nodes, edge segments
 * and blocks, and scores the search box's anchor rectangles. computeRoute runs these steps in that
 * order. pickBestRoute then clamps the winning rectangle toward the node center and may snap the
 * result to a grid. A per-node mark map, set by placeNode and handed to the layout by commitFlags,
 * makes placed nodes report no parent and no children, so the grouping tree is ignored for them.
 */
package app.route.connector;

import app.layout.AbstractGraphLayout;
import app.layout.BlockRecord;
import app.layout.NodeLayout;
import app.layout.EdgeBends;
import app.layout.FixableFlag;
import app.layout.ItemKey;
import app.layout.Port;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import layout.group.GroupingDataKeys;
import layout.group.Guide;
import app.graph.ItemList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.geom.DoubleRect;
import app.geom.Insets;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.geom.SegmentCursor;
import app.util.MathUtil;
import app.geom.Vector2;

class ConnectorRouter {

    /**
     * Shared run state: it supplies the layout, the routing engine, the item factory, the optional
     * grid and the route-all and route-new switches.
     */
    private RouterState  context;
    private Guide        grid;
    /**
     * Per-node boolean marks, true once placeNode has handled a node. getParent, hasParent,
     * getAdjacency and canUseDirectRoute read them to bypass the grouping tree.
     */
    private IntMap       flags;

    /**
     * Keeps the tree as the grouping hierarchy and creates a fresh mark map from the layout, so no
     * node is marked until placeNode runs.
     */
    ConnectorRouter(AbstractGraphLayout layout, Guide tree, RouterState context) {
        this.context = context;
        this.grid = tree;
        this.flags = layout.createFlags();
    }

    /**
     * Publishes the placement marks to the layout, so it belongs after the placeNode calls it
     * should reflect.
     */
    void commitFlags(AbstractGraphLayout layout) {
        layout.setFlags(flags);
    }

    /**
     * The graph of the router's run in progress.
     */
    AbstractGraphLayout getLayout() {
        return context.getLayout();
    }

    /**
     * Gets each edge's route first, then the search box, then the obstacle candidates built
     * against that box, and finally the best point among the box's anchors.
     */
    Point2D2 computeRoute(NodeBox group, AbstractGraphLayout layout, LabelDataProvider handler, double margin) {

        // Holds one route point list per edge, in cursor order. The array is sized from the
        // group's edge count, so the loop fills it exactly.
        List[] edgeLines = new List[group.edges().size()];

        int t = 0;
        EdgeCursor edges = group.edges().cursor();

        while (edges.hasNext()) {
            Edge edge = edges.current();

            edgeLines[t++] = collectEdgePoints(edge);

            edges.next();
        }

        // The search box must exist before the candidates are built, because buildCandidates keeps
        // only other nodes whose item rectangle overlaps it.
        SearchBox info = buildRouteInfo(group, layout, handler, margin);

        List candidates = buildCandidates(group, layout, handler, margin, info);

        return pickBestRoute(group.node(), edgeLines, layout, candidates, info);
    }

    /**
     * Registers the node's current rectangle as a routed item and notifies the optional callback
     * with index 0. It then marks the node so later queries treat it as having no parent and no
     * children.
     */
    void placeNode(Node2 node, AbstractGraphLayout layout, ItemCallback callback) {
        DoubleRect bounds = layout.getNodeRect(node);

        RoutedItem item = context.getItems().create(bounds, node);

        if (callback != null) {
            callback.accept(item, 0);
        }

        flags.put(node, true);
    }

    /**
     * Routes this single edge through the engine's session and returns the points of the result.
     */
    private List collectEdgePoints(Edge edge) {
        RouterEngine engine = context.getEngine();

        RouteRequest request = new RouteRequest(engine, engine.graph);

        request.addEdge(edge);

        RouterSession session = engine.getSession();

        // Skip-checks is switched on only for graphs with more than 100 nodes. The previous
        // setting is restored right after the route, so the session keeps its earlier state.
        boolean oldSC = session.isSkipChecks();

        session.setSkipChecks(engine.graph.getNodes().getCount() > 100);

        RouteResult search = session.route(request);

        session.setSkipChecks(oldSC);

        return toPointList(search);
    }

    /**
     * A null result gives an empty list, so an edge without a route contributes nothing to the
     * later overlap scan.
     */
    private static List toPointList(RouteResult search) {
        ArrayList candidates = new ArrayList();

        if (search == null) {
            return candidates;
        }

        for (RoutePoint point : (ArrayList<RoutePoint>) search.getPoints()) {
            candidates.add(point.getPoint());
        }

        return candidates;
    }

    /**
     * Merges the candidates, the overlapping route entries and the search box's anchor rectangles
     * into one sorted list. It scores only the anchor candidates and clamps the best one toward
     * the node center.
     */
    private Point2D2 pickBestRoute(Node2 node, List[] edgeLines, AbstractGraphLayout layout, List candidate, SearchBox info) {
        ItemList items = new ItemList();

        items.addAll(candidate);

        // Tracks entries already added, so an entry found in several edges' lists is added once;
        // HashSet.add returns false for a repeat.
        Set<LayoutStore> line2 = new HashSet<LayoutStore>();

        for (int t = 0; t < edgeLines.length; t++) {
            List points = edgeLines[t];

            for (LayoutStore r : (List<LayoutStore>) points) {
                // Only entries whose bounds touch or overlap the search box are added.
                boolean overlap = DoubleRect.overlaps(r.getBounds(), info);

                if (overlap && line2.add(r)) {
                    items.add(new Candidate(r));
                }
            }
        }

        // Each anchor rectangle of the search box becomes a scored candidate that carries its
        // distance from the box.
        List<DoubleRect> anchors = info.getAnchors();

        Candidate[] possible = new Candidate[anchors.size()];

        int u = 0;

        for (DoubleRect bounds : anchors) {
            double space = info.distanceTo(bounds);

            possible[u] = new Candidate(bounds, space);

            items.add(possible[u]);

            u++;
        }

        // The combined list is sorted with CandidateOrder before scoring; only the anchor
        // candidates in possible are scored afterwards.
        MathUtil.sort(items, new CandidateOrder());

        Candidate best = null;

        // Starting at the lowest double lets even a negative score win. The strict comparison
        // keeps the first of equally scored candidates.
        double bestScore = -Double.MAX_VALUE;

        for (int t = 0; t < possible.length; t++) {
            Candidate bounds = possible[t];

            double score = scoreCandidate(bounds);

            if (score > bestScore) {
                best = bounds;
                bestScore = score;
            }
        }

        Point2D2 focus = layout.getCenter(node);

        // With no anchors, best stays null and the point is clamped into the whole search box
        // instead.
        if (best != null) {
            return clampPoint(best.getRect(), info.getOrigin(), focus);
        }

        return clampPoint(info, info.getOrigin(), focus);
    }

    /**
     * Ranks a candidate in three tiers. Any hits give minus the hit count. A positive gap gives
     * max(0, 10 - gap). Otherwise the score is max(11, 1000 - length + 40 * turns), capped at 1000
     * when there are no turns. For example, 3 hits score -3, a gap of 4 scores 6, and length 200
     * with 2 turns scores 880. So clear candidates always outrank gapped ones, which always
     * outrank hit ones.
     */
    private static double scoreCandidate(Candidate n) {
        if (n.getHits() > 0) {
            return -n.getHits();
        }

        if (n.getGap() > 0) {
            return Math.max(0, 10 - n.getGap());
        }

        double a = Math.max(11, 1000 - n.getLength() + n.getTurns() * 40);

        if (n.getTurns() == 0) {
            a = Math.min(1000, a);
        }

        return a;
    }

    /**
     * Builds the point one axis at a time: keep pt1's coordinate when it lies inside the bounds'
     * span, else take pt0's coordinate clamped to that span. With x span 0..100 and pt1.x 150,
     * pt0.x 40 gives 40 and pt0.x -20 gives 0. When a grid exists the point is snapped within the
     * bounds, and the unsnapped point is kept if no grid line fits.
     */
    private Point2D2 clampPoint(DoubleRect bounds, Point2D2 pt0, Point2D2 pt1) {
        double y = pt1.getY();

        if (bounds.getY() <= pt1.getY() && bounds.getY() + bounds.getHeight() >= pt1.getY()) {
            y = pt1.getY();
        } else if (pt0.getY() < bounds.getY()) {
            y = bounds.getY();
        } else if (pt0.getY() > bounds.getY() + bounds.getHeight()) {
            y = bounds.getY() + bounds.getHeight();
        } else {
            y = pt0.getY();
        }

        double x = pt1.getX();

        if (bounds.getX() <= pt1.getX() && bounds.getX() + bounds.getWidth() >= pt1.getX()) {
            x = pt1.getX();
        } else if (pt0.getX() < bounds.getX()) {
            x = bounds.getX();
        } else if (pt0.getX() > bounds.getX() + bounds.getWidth()) {
            x = bounds.getX() + bounds.getWidth();
        } else {
            x = pt0.getX();
        }

        Point2D2 result = new Point2D2(x, y);

        if (context.getGrid() != null) {
            Point2D2 snapped = snapToGrid(result, bounds);

            if (snapped != null) {
                result = snapped;
            }
        }

        return result;
    }

    /**
     * Averages anchor points; each edge adds the anchor at its far node. A source-side call also
     * adds the node's own anchor on the group's anchor edge before the loop. A target-side call
     * adds that anchor after the loop, taken from port data or the border geometry, and divides by
     * cnt + 1.
     */
    private Point2D2 computeEndpoint(NodeBox group, AbstractGraphLayout layout, LabelDataProvider handler, boolean isTarget) {
        Node2 node = group.node();

        EdgeGroup edges = group.edges();

        double x = 0;
        double y = 0;
        int cnt = 0;

        if (!isTarget) {
            Point2D2 anchor = findAnchor(node, edges.anchorEdge(), layout, handler, true);

            x += anchor.getX();
            y += anchor.getY();

            cnt++;
        }

        EdgeCursor edges2 = edges.cursor();

        while (edges2.hasNext()) {
            Edge edge = edges2.current();

            Point2D2 anchor = findAnchor(edge.opposite(node), edge, layout, handler, false);

            x += anchor.getX();
            y += anchor.getY();

            cnt++;

            edges2.next();
        }

        Point2D2 center = new Point2D2(x / cnt, y / cnt);

        if (isTarget) {
            Point2D2 anchorPoint = resolveAnchor(node, edges.anchorEdge(), layout, handler, center);

            if (anchorPoint == null) {
                DoubleRect rect = layout.getNodeRect(node);

                if (rect.contains(center)) {
                    // project the center onto the nearest border of the node
                    Point2D2 top = center.getY() - rect.getY() < rect.getHeight() * 0.5 ? new Point2D2(center.getX(), rect.getY()) : new Point2D2(center.getX(), rect.getY() + rect.getHeight());

                    Point2D2 right = center.getX() - rect.getX() < rect.getWidth() * 0.5 ? new Point2D2(rect.getX(), center.getY()) : new Point2D2(rect.getX() + rect.getWidth(), center.getY());

                    // Compares the nearer horizontal-border point with the nearer vertical-border
                    // point and keeps the closer one. For rect (0,0,100,40) and center (30,10),
                    // top is (30,0) at distance 10 and right is (0,10) at distance 30, so (30,0)
                    // is used.
                    Point2D2 corner = Point2D2.distance(center, top) < Point2D2.distance(center, right) ? top : right;

                    anchorPoint = corner;
                } else {
                    // clampPoint keeps the node center's coordinate on each axis where it lies
                    // inside the rectangle; on other axes it clamps this averaged center.
                    anchorPoint = clampPoint(rect, center, layout.getCenter(node));
                }
            }

            return new Point2D2((x + anchorPoint.getX()) / (cnt + 1), (y + anchorPoint.getY()) / (cnt + 1));
        }

        return center;
    }

    /**
     * Returns the side of the first edge whose end at this node resolves to a single side. It
     * returns (1 << 8) - 1 when no edge does, which includes an empty group.
     */
    private static int findPortSide(NodeBox group, LabelDataProvider handler) {
        EdgeCursor edges = group.edges().cursor();

        while (edges.hasNext()) {
            Edge edge2 = edges.current();

            int side = resolvePortSide(edge2, edge2.source() == group.node(), handler);

            if (side != (1 << 8) - 1) {
                return side;
            }

            edges.next();
        }

        return (1 << 8) - 1;
    }

    /**
     * A fixable flag decides the side outright; otherwise all ports must agree on one side. A null
     * or empty port collection, or ports on differing sides, yields (1 << 8) - 1.
     */
    private static int resolvePortSide(Edge edge, boolean source, LabelDataProvider state) {
        FixableFlag handle = state.getFixable(edge, source);

        if (handle != null) {
            return handle.getSide();
        }

        Collection ports = state.getPorts(edge, source);

        if (ports == null) {
            return (1 << 8) - 1;
        }

        int side = (1 << 8) - 1;

        for (Port p : (Collection<Port>) ports) {
            int s = p.getSide();

            if (side == (1 << 8) - 1) {
                side = s;
            }

            if (side != s) {
                return (1 << 8) - 1;
            }
        }

        return side;
    }

    /**
     * Shrinks the node rectangle by its grouping insets, or returns it unchanged when there is no
     * inset map or no entry for the node. For example, rect (0,0,100,80) with insets of 10 on each
     * side becomes (10,10,80,60).
     */
    private static DoubleRect contentBounds(AbstractGraphLayout layout, Node2 node) {
        DoubleRect nodeRect = layout.getNodeRect(node);

        NodeMap insetMap = layout.getNodeMap(GroupingDataKeys.INSETS);

        Insets inset = insetMap == null ? null : (Insets) insetMap.get(node);

        if (inset == null) {
            return nodeRect;
        }

        return new DoubleRect(nodeRect.getX() + inset.left, nodeRect.getY() + inset.top, nodeRect.getWidth() - inset.left - inset.right, nodeRect.getHeight() - inset.top - inset.bottom);
    }

    /**
     * A direct route searches only the node's inset content area, with the target-side endpoint as
     * origin. Otherwise the box is the item rectangle grown by clearance plus a pad of 30. It is
     * clipped by the port side and by an overlapping parent's content area, and its origin lies
     * off the node center.
     */
    private SearchBox buildRouteInfo(NodeBox group, AbstractGraphLayout layout, LabelDataProvider labeler, double margin) {

        Node2 node = group.node();

        DoubleRect nodeRect = layout.getNodeRect(node);

        if (canUseDirectRoute(group, labeler, layout)) {
            Point2D2 endpoint = computeEndpoint(group, layout, labeler, true);

            return new SearchBox(this, contentBounds(layout, node), endpoint, nodeRect);
        }

        Point2D2 start = computeEndpoint(group, layout, labeler, false);

        DoubleRect anchor = ItemKey.getItemRect(layout, node);

        // Clearance never drops below margin. For example, margin 10 with minClearance 5 gives 10,
        // so with the pad the box reaches 40 beyond each side of the item rectangle.
        double clearance = Math.max(margin, minClearance(group, layout, labeler));

        final double pad = 30;

        double minX = anchor.getX() - clearance - pad;
        double maxX = anchor.getX() + anchor.getWidth() + clearance + pad;
        double minY = anchor.getY() - clearance - pad;
        double maxY = anchor.getY() + anchor.getHeight() + clearance + pad;

        // Non-primary groups widen the box so it includes the averaged start point.
        if (!group.isPrimary()) {
            minX = Math.min(minX, start.getX());
            maxX = Math.max(maxX, start.getX());
            minY = Math.min(minY, start.getY());
            maxY = Math.max(maxY, start.getY());
        }

        // keep the search box on the side shared by the edges' ports
        int side = findPortSide(group, labeler);

        // Each recognised side collapses the box onto one face. Side 1 puts its bottom on the
        // item's top edge, 2 puts its top on the item's bottom edge, 8 its right on the item's
        // left edge, and 4 its left on the item's right edge. Any other value leaves the box
        // unchanged.
        if (side == 1) {
            maxY = anchor.getY();
        } else if (side == 2) {
            minY = anchor.getY() + anchor.getHeight();
        } else if (side == 8) {
            maxX = anchor.getX();
        } else if (side == 4) {
            minX = anchor.getX() + anchor.getWidth();
        }

        Node2 parent = getParent(node);

        if (parent != null) {
            DoubleRect parentRect = contentBounds(layout, parent);

            // Clipping to the parent happens only when the parent's content area overlaps the node
            // rectangle. A marked node never gets here, because getParent returns null for it.
            if (DoubleRect.overlaps(parentRect, nodeRect)) {
                minX = Math.max(minX, parentRect.getX());
                maxX = Math.min(maxX, parentRect.getX() + parentRect.getWidth());
                minY = Math.max(minY, parentRect.getY());
                maxY = Math.min(maxY, parentRect.getY() + parentRect.getHeight());
            }
        }

        Point2D2 nc = layout.getCenter(node);

        // The origin lies along the vector built from start and the node center. Its length is the
        // center's distance from the rectangle's middle plus clearance, so it is just the
        // clearance when the two coincide.
        double offsetDistance = Point2D2.distance(nc, nodeRect.getCenter());

        Vector2 offset = new Vector2(start, nc);
        offset.normalize();
        offset.scale(offsetDistance + clearance);

        Point2D2 pt2 = Vector2.offset(nc, offset);

        return new SearchBox(this, minX, minY, maxX - minX, maxY - minY, pt2, nodeRect);
    }

    /**
     * Marked nodes are treated as roots, whatever the tree holds.
     */
    private Node2 getParent(Node2 node) {
        if (flags.getBool(node)) {
            return null;
        }

        return grid.getParent(node);
    }

    private boolean hasParent(Node2 node) {
        if (flags.getBool(node)) {
            return false;
        }

        return grid.hasParent(node);
    }

    /**
     * A marked node yields a fresh empty collection, so it has no children for canUseDirectRoute.
     */
    private NodeCollection getAdjacency(Node2 node) {
        if (flags.getBool(node)) {
            return new NodeCollection();
        }

        return grid.getChildren(node);
    }

    /**
     * Snaps each axis to the nearer grid multiple, falls back to the other multiple when the
     * nearer one lies outside the bounds, and returns null when neither fits. With step 10 and x
     * 23, the multiples are 30 and 20; 20 is nearer, so bounds 0..21 give 20 while bounds 25..28
     * give null. An exact tie such as 25 tries the floor, 20, first.
     */
    private Point2D2 snapToGrid(Point2D2 pt, DoubleRect bounds) {
        BendContext grid = context.getGrid();

        if (grid == null) {
            return null;
        }

        double step = grid.getStep();

        double x0 = Math.ceil(pt.getX() / step) * step;
        double x1 = Math.floor(pt.getX() / step) * step;

        double x;

        if (Math.abs(x0 - pt.getX()) < Math.abs(x1 - pt.getX())) {
            if (bounds == null || x0 >= bounds.getX() && x0 <= bounds.getX() + bounds.getWidth()) {
                x = x0;
            } else if (bounds == null || x1 >= bounds.getX() && x1 <= bounds.getX() + bounds.getWidth()) {
                x = x1;
            } else if (x0 >= bounds.getX() && x0 <= bounds.getX() + bounds.getWidth()) {
                x = x0;
            } else {
                return null;
            }
        } else {
            if (bounds == null || x1 >= bounds.getX() && x1 <= bounds.getX() + bounds.getWidth()) {
                x = x1;
            } else if (bounds == null || x0 >= bounds.getX() && x0 <= bounds.getX() + bounds.getWidth()) {
                x = x0;
            } else if (x1 >= bounds.getX() && x1 <= bounds.getX() + bounds.getWidth()) {
                x = x1;
            } else {
                return null;
            }
        }

        double y0 = Math.ceil(pt.getY() / step) * step;
        double y1 = Math.floor(pt.getY() / step) * step;

        double y;

        if (Math.abs(y0 - pt.getY()) < Math.abs(y1 - pt.getY())) {
            if (bounds == null || y0 >= bounds.getY() && y0 <= bounds.getY() + bounds.getHeight()) {
                y = y0;
            } else if (bounds == null || y1 >= bounds.getY() && y1 <= bounds.getY() + bounds.getHeight()) {
                y = y1;
            } else if (y0 >= bounds.getY() && y0 <= bounds.getY() + bounds.getHeight()) {
                y = y0;
            } else {
                return null;
            }
        } else {
            if (bounds == null || y1 >= bounds.getY() && y1 <= bounds.getY() + bounds.getHeight()) {
                y = y1;
            } else if (bounds != null && y0 >= bounds.getY() && y0 <= bounds.getY() + bounds.getHeight()) {
                y = y0;
            } else if (y1 >= bounds.getY() && y1 <= bounds.getY() + bounds.getHeight()) {
                y = y1;
            } else {
                return null;
            }
        }

        return new Point2D2(x, y);
    }

    /**
     * When b is false and the edge's label data has points, it returns a label point: the last one
     * if the node is the edge's source, else the first. Otherwise it resolves the port from the
     * node center and falls back to the center itself.
     */
    private static Point2D2 findAnchor(Node2 node, Edge edge, AbstractGraphLayout layout, LabelDataProvider handler, boolean b) {
        Point2D2 point = layout.getCenter(node);

        if (!b) {
            List points = handler.getEdgeLabel(edge).getPoints();

            if (points != null && !points.isEmpty()) {
                if (edge.source() == node) {
                    return (Point2D2)points.get(points.size() - 1);
                }

                return (Point2D2)points.get(0);
            }
        }

        Point2D2 anchor = resolveAnchor(node, edge, layout, handler, point);

        return anchor == null ? point : anchor;
    }

    /**
     * Uses the edge end's own fixable flag, or, when that is absent or disabled, the flag of its
     * lowest-weight port. A disabled port flag yields null.
     */
    private static Point2D2 resolveAnchor(Node2 node, Edge edge, AbstractGraphLayout layout, LabelDataProvider handler, Point2D2 center) {
        boolean source = edge.source() == node;

        FixableFlag fixable = handler.getFixable(edge, source);

        if (fixable == null || fixable.isDisabled()) {
            Collection ports = handler.getPorts(edge, source);

            if (ports == null || ports.size() == 0) {
                return null;
            }

            Port port = null;

            // The lowest weight wins; ties keep the earliest port in iteration order.
            for (Port p : (Collection<Port>) ports) {
                if (port == null || port.getWeight() > p.getWeight()) {
                    port = p;
                }
            }

            fixable = port.getFlag();

            if (fixable.isDisabled()) {
                return null;
            }

            // A fixed-point port writes its coordinates into the layout's source or target point
            // here, which is why this write comes before the absolute point read below.
            if (fixable.isFixedPoint()) {
                if (source) {
                    layout.setSourcePoint(edge, new Point2D2(port.getX(), port.getY()));
                } else {
                    layout.setTargetPoint(edge, new Point2D2(port.getX(), port.getY()));
                }
            }
        }

        if (fixable.isFixedPoint()) {
            return source ? layout.getAbsoluteSourcePoint(edge) : layout.getAbsoluteTargetPoint(edge);
        }

        DoubleRect bounds = layout.getNodeRect(node);

        // A side anchor keeps the center's x on the top or bottom border and its y on the left
        // border; any other flag falls through to the right border.
        if (fixable.isTop()) {
            return new Point2D2(center.getX(), bounds.getY());
        } else if (fixable.isBottom()) {
            return new Point2D2(center.getX(), bounds.getY() + bounds.getHeight());
        } else if (fixable.isLeft()) {
            return new Point2D2(bounds.getX(), center.getY());
        }

        return new Point2D2(bounds.getX() + bounds.getWidth(), center.getY());
    }

    /**
     * Nodes with a parent get fixed values: 5 for primary groups, 30 otherwise. Others start at 5
     * or 50 and shrink to the smallest distance from the node rectangle to each edge's far end.
     * That end is a label point, the first if the node is the source and the last otherwise, or
     * the opposite node's rectangle when there are no label points. For example, a non-primary
     * group whose only neighbour sits 20 away gives 20.
     */
    private double minClearance(NodeBox group, AbstractGraphLayout layout, LabelDataProvider handler) {
        Node2 node = group.node();

        if (hasParent(node)) {
            return group.isPrimary() ? 5 : 30;
        }

        double min = group.isPrimary() ? 5 : 50;

        DoubleRect nodeRect = layout.getNodeRect(node);

        EdgeCursor edges = group.edges().cursor();

        while (edges.hasNext()) {
            Edge edge = edges.current();

            List points = handler.getEdgeLabel(edge).getPoints();

            if (points != null && !points.isEmpty()) {
                Point2D2 anchor = edge.source() == node ? (Point2D2)points.get(0) : (Point2D2)points.get(points.size() - 1);

                min = Math.min(min, pointDistance(nodeRect, anchor));
            } else {
                min = Math.min(min, boxDistance(nodeRect, layout.getNodeRect(edge.opposite(node))));
            }

            edges.next();
        }

        return min;
    }

    /**
     * Measures the gap as the larger of the horizontal and vertical gaps, each zero where the
     * spans overlap. For x spans 0..10 and 15..20 with overlapping y spans the result is 5;
     * touching or overlapping rectangles give 0.
     */
    private static double boxDistance(DoubleRect a, DoubleRect b) {
        double x0 = a.getX();
        double y0 = a.getY();
        double x1 = a.getX() + a.getWidth();
        double y1 = a.getY() + a.getHeight();

        double x2 = b.getX();
        double y2 = b.getY();
        double x3 = b.getX() + b.getWidth();
        double y3 = b.getY() + b.getHeight();

        double dx = 0, dy = 0;

        if (x1 < x2) {
            dx += Math.abs(x2 - x1);
        } else if (x0 > x3) {
            dx += Math.abs(x3 - x0);
        }

        if (y1 < y2) {
            dy += Math.abs(y2 - y1);
        } else if (y0 > y3) {
            dy += Math.abs(y3 - y0);
        }

        return Math.max(dx, dy);
    }

    /**
     * Uses the same measure for a point, giving 0 when the point is inside or on the border.
     */
    private static double pointDistance(DoubleRect a, Point2D2 b) {
        double dx = 0;

        if (a.getX() > b.getX()) {
            dx = a.getX() - b.getX();
        } else if (a.getX() + a.getWidth() < b.getX()) {
            dx = b.getX() - a.getX() - a.getWidth();
        }

        double dy = 0;

        if (a.getY() > b.getY()) {
            dy = a.getY() - b.getY();
        } else if (a.getY() + a.getHeight() < b.getY()) {
            dy = b.getY() - a.getY() - a.getHeight();
        }

        return Math.max(dx, dy);
    }

    /**
     * Uses a closed-interval test, so rectangles that only share an edge still count as
     * overlapping.
     */
    private static boolean overlaps(DoubleRect b, DoubleRect info) {
        if (b.getY() > info.getY() + info.getHeight() || b.getY() + b.getHeight() < info.getY() || b.getX() > info.getX() + info.getWidth() || b.getX() + b.getWidth() < info.getX()) {
            return false;
        }

        return true;
    }

    /**
     * Grows the rectangle by r on every side, so width and height each gain 2r.
     */
    private static DoubleRect inflate(DoubleRect a, double r) {
        return new DoubleRect(a.getX() - r, a.getY() - r, a.getWidth() + 2 * r, a.getHeight() + 2 * r);
    }

    private List buildCandidates(NodeBox group, AbstractGraphLayout layout, LabelDataProvider handler, double margin, DoubleRect info) {
        Node2 node = group.node();

        List candidate = new ArrayList();

        if (!canUseDirectRoute(group, handler, layout)) {
            DoubleRect bounds = ItemKey.getItemRect(layout, node);

            double clearance = Math.max(margin, minClearance(group, layout, handler));

            DoubleRect inflate = new DoubleRect(bounds.getX() - clearance, bounds.getY() - clearance, bounds.getWidth() + 2 * clearance, bounds.getHeight() + 2 * clearance);

            // Adds the node's own three rectangles: the node rectangle grown by 1 with the true
            // flag, the plain item rectangle, and the item rectangle grown by the clearance.
            candidate.add(new Candidate(inflate(layout.getNodeRect(node), 1), true));
            candidate.add(new Candidate(bounds, false));
            candidate.add(new Candidate(inflate, false));
        }

        // Neither the node itself nor any node on its parent chain becomes an obstacle.
        Set ancestors = collectAncestors(node);

        NodeCursor nodes = layout.nodeCursor();

        while (nodes.hasNext()) {
            Node2 other = nodes.current();

            if (other != node && !ancestors.contains(other)) {
                DoubleRect bounds = ItemKey.getItemRect(layout, other);

                // Only nodes whose item rectangle touches the search box are added, each as the
                // same three rectangles but with a fixed outer margin of 10.
                if (overlaps(bounds, info)) {
                    candidate.add(new Candidate(inflate(layout.getNodeRect(other), 1), true));
                    candidate.add(new Candidate(bounds, false));
                    candidate.add(new Candidate(inflate(bounds, 10), false));
                }
            }

            nodes.next();
        }

        EdgeCursor edges = layout.edgeCursor();

        while (edges.hasNext()) {
            Edge edge = edges.current();

            // Edges for which isLabelled is true add nothing.
            if (!handler.isLabelled(edge)) {
                SegmentCursor it = layout.getEdgePathWithEnds(edge).segments();

                while (it.hasNext()) {
                    PathSegment segment = it.current();

                    // only blocking segments become obstacles
                    if (RouterState.isBlocking(segment)) {
                        Point2D2 pt0 = segment.getStart();
                        Point2D2 pt1 = segment.getEnd();

                        double sx = Math.min(pt0.getX(), pt1.getX());
                        double ex = Math.max(pt0.getX(), pt1.getX());
                        double sy = Math.min(pt0.getY(), pt1.getY());
                        double ey = Math.max(pt0.getY(), pt1.getY());

                        // Each blocking segment becomes its bounding box grown by 1 per side, so a
                        // horizontal segment still yields a rectangle 2 units tall.
                        DoubleRect bounds = new DoubleRect(sx - 1, sy - 1, ex - sx + 2, ey - sy + 2);

                        candidate.add(new Candidate(bounds, false));
                    }

                    it.next();
                }

                // Block rectangles are added only when the context routes all or new edges, and
                // only for edges that report blocks.
                if (context.isRouteAll() || context.isRouteNew()) {
                    BlockRecord[] blocks = layout.getBlocks(edge);

                    if (blocks != null) {
                        EdgeBends bends = layout.getBends(edge);

                        NodeLayout s = layout.getBounds(edge.source());
                        NodeLayout t = layout.getBounds(edge.target());

                        for (int i = 0; i < blocks.length; i++) {
                            DoubleRect bounds = BlockGeometry.toRect(blocks[i], bends, s, t, 1);

                            candidate.add(new Candidate(bounds, true));
                        }
                    }
                }
            }

            edges.next();
        }

        return candidate;
    }

    /**
     * Returns true only when grouping is enabled, the node has a parent, and every edge has a
     * label reporting isDirect and ends at one of the node's children. For a marked far node,
     * overlapping the node's rectangle counts as being a child. An empty edge group passes once
     * the first two checks hold.
     */
    private boolean canUseDirectRoute(NodeBox group, LabelDataProvider handler, AbstractGraphLayout layout) {

        if (!Guide.isEnabled(layout)) {
            return false;
        }

        Node2 node = group.node();

        if (!hasParent(node)) {
            return false;
        }

        HashSet adjacent = new HashSet(getAdjacency(node));

        EdgeCursor edges = group.edges().cursor();

        while (edges.hasNext()) {
            Edge edge = edges.current();

            Node2 other = edge.opposite(node);

            boolean externalTarget;

            if (flags.getBool(other)) {
                externalTarget = !layout.getNodeRect(node).intersects(layout.getNodeRect(other));
            } else {
                externalTarget = !adjacent.contains(other);
            }

            if (externalTarget || !handler.getEdgeLabel(edge).isDirect()) {
                return false;
            }

            edges.next();
        }

        return true;
    }

    /**
     * Walks getParent upward. A marked ancestor is still included, but the walk stops there
     * because getParent returns null for it.
     */
    private Set collectAncestors(Node2 node) {
        HashSet ancestors = new HashSet();

        Node2 ancestor = getParent(node);

        while (ancestor != null) {
            ancestors.add(ancestor);
            ancestor = getParent(ancestor);
        }

        return ancestors;
    }
}
