package app.layout.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.algo.TreeUtil;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.AbstractLayouter;
import app.util.Maps;

/**
 * Lays out each tree of a forest. Every node's placer (from the PLACER_KEY provider, the default
 * placer otherwise) computes the shape of its subtree from the shapes of its children, bottom-up;
 * the children are taken in the order of the comparator the COMPARATOR_KEY provider gives for
 * their parent. The trees are then put side by side from the origin, every node goes where its
 * shape has been moved, the port assigner sets the edge ends and the edges are routed in the style
 * of the routing config.
 * <p>
 * Before a node is placed, the callback its placer creates for it runs, and the placer sets up the
 * modes of its children. A child a placer leaves out of its result is attached to it as the
 * result's constraints say. A graph that is a forest only once nodes with the same parents,
 * children and group are merged goes through the multi-parent helper: the parents of a node with
 * several are placed as one cell, side by side, and their edges to and from one node meet at one
 * point of it.
 */
public class PlacementContext extends AbstractLayouter {
    /**
     * Key of the node to NodePlacer provider.
     */
    public static final Object PLACER_KEY = "app.layout.tree.PlacementContext.PLACER_KEY";

    /**
     * Key of the node to Comparator provider; a node's comparator orders its out-edges.
     */
    public static final Object COMPARATOR_KEY = "app.layout.tree.PlacementContext.COMPARATOR_KEY";

    /**
     * Key of the node to NodeData provider read by the multi-parent helper.
     */
    public static final Object DATA_KEY = "app.layout.tree.PlacementContext.DATA_KEY";

    /**
     * The frames that turn the bottom, right, top and left side of a box to its bottom.
     */
    private static final PlacementConfig[] SIDE_FRAMES = {PlacementConfig.DEFAULT, PlacementConfig.NEAR_START, PlacementConfig.FULL,
            PlacementConfig.NEAR_END};

    private NodePlacer defaultPlacer = new ChildCenteringLayout();

    private EdgeRoutingConfig routingConfig = new EdgeRoutingConfig();

    private PortAssigner portAssigner = new PortOffsetPlacer(PortOffsetPlacer.SIDE_FIRST, PortOffsetPlacer.ALIGN_FIRST);

    private final Map comparators = new HashMap();

    private final Map operations = new HashMap();

    private LayoutOwner layoutOwner;

    /**
     * The own and the subtree shapes of the running layout.
     */
    private NodeMap ownShapes;

    private NodeMap subtreeShapes;

    public NodePlacer defaultPlacer() {
        return this.defaultPlacer;
    }

    public void setDefaultPlacer(NodePlacer placer) {
        this.defaultPlacer = placer;
    }

    public EdgeRoutingConfig getRoutingConfig() {
        return this.routingConfig;
    }

    public void setRoutingConfig(EdgeRoutingConfig config) {
        this.routingConfig = config;
    }

    public void setPortAssigner(PortAssigner assigner) {
        this.portAssigner = assigner;
    }

    /**
     * With an owner, the layout solver classifies the nodes first and the owner's placer for the
     * class of a node places it, where the owner gives one.
     */
    public void setLayoutOwner(LayoutOwner owner) {
        this.layoutOwner = owner;
    }

    /**
     * Orders the out-edges of the node by the comparator, before any the COMPARATOR_KEY provider
     * gives. The key is not used.
     */
    public void setComparator(Node2 node, Object key, Comparator comparator) {
        this.comparators.put(node, comparator);
    }

    /**
     * The per-node operation of the node, or null.
     */
    LayoutOperation operationOf(Node2 node) {
        return (LayoutOperation) this.operations.get(node);
    }

    /**
     * The node's subtree shape once it is placed, before that its own shape, and null outside a
     * layout.
     */
    public LayoutResult getNodeBox(Node2 node) {
        if (this.ownShapes == null) {
            return null;
        }
        Object subtree = this.subtreeShapes.get(node);
        return (LayoutResult) (subtree != null ? subtree : this.ownShapes.get(node));
    }

    public LayoutResult valueOf(Node2 node) {
        return getNodeBox(node);
    }

    /**
     * A forest can be laid out, and so can a graph that is one once nodes with the same parents,
     * children and group are merged.
     */
    public boolean isApplicable(AbstractGraphLayout graph) {
        return TreeUtil.isValid(graph) || LayoutEngine.checkLayout(graph);
    }

    public void place(AbstractGraphLayout graph) {
        if (graph.isEmpty()) {
            return;
        }
        if (!isApplicable(graph)) {
            throw new IllegalArgumentException("The graph is not a forest, nor one once equal nodes are merged");
        }
        LayoutEngine engine = TreeUtil.isValid(graph) ? null : new LayoutEngine(graph);
        LayoutSolver solver = null;
        LayoutState state = null;
        if (this.layoutOwner != null) {
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                this.operations.put(nc.node(), new LayoutOperation(this.layoutOwner, this, graph, nc.node()));
            }
            solver = new LayoutSolver(this);
            state = solver.solve(graph);
        }
        NodeMap userPlacers = graph.getDataProvider(PLACER_KEY);
        Consumer placers = Maps.create();
        Consumer current = Maps.create();
        Consumer modes = Maps.create();
        NodeMap order = graph.getDataProvider(COMPARATOR_KEY);
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 node = nc.node();
            Object placer = userPlacers == null ? null : userPlacers.get(node);
            placers.set(node, placer instanceof NodePlacer ? placer : this.defaultPlacer);
            current.set(node, new LayoutResult(node, graph.getWidth(node), graph.getHeight(node)));
            Object comparator = this.comparators.containsKey(node) ? this.comparators.get(node)
                    : order == null ? null : order.get(node);
            if (comparator instanceof Comparator) {
                node.sortOutEdges((Comparator) comparator);
            }
        }
        // port assigners and callbacks read the placers in use from the graph
        graph.setDataProvider(PLACER_KEY, placers);
        Consumer subtrees = Maps.create();
        this.ownShapes = current;
        this.subtreeShapes = subtrees;
        try {
            double left = 0;
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                if (nc.node().inDegree() == 0) {
                    LayoutResult shape = placeTree(graph, nc.node(), placers, modes, current, subtrees, engine);
                    shape.translate(left - shape.getMinX(), -shape.getMinY());
                    left = shape.getMaxX() + this.routingConfig.getMinimumNodeDistance();
                }
            }
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                LayoutResult own = (LayoutResult) current.get(nc.node());
                graph.setLocationXY(nc.node(), own.getNodeLeft(), own.getNodeTop());
            }
            PortAssigner assigner = this.portAssigner;
            NodeCollection members = new NodeCollection();
            if (engine != null) {
                members = placeMembers(graph, engine, current);
                assigner = new GroupPortAssigner(new PortAssignmentGroup((GraphHolder) engine.wrapOperation(this.defaultPlacer)), assigner);
            }
            // the group assigner hides and shows nodes, so the nodes are walked in a copy
            Node2[] nodes = graph.getNodeArray();
            for (int i = 0; i < nodes.length; i++) {
                assigner.assignPorts(graph, nodes[i]);
            }
            if (engine != null) {
                // the members were hidden while the ports of the others were set
                engine.reset(graph);
                for (NodeCursor nc = members.cursor(); nc.ok(); nc.next()) {
                    this.portAssigner.assignPorts(graph, nc.node());
                }
            }
        } finally {
            if (solver != null) {
                solver.release(state, graph);
            }
            this.operations.clear();
            this.ownShapes = null;
            this.subtreeShapes = null;
            if (engine != null) {
                // brings the graph back where the layout stopped early, and changes nothing else
                engine.reset(graph);
            }
            if (userPlacers != null) {
                graph.setDataProvider(PLACER_KEY, userPlacers);
            } else {
                graph.removeDataProvider(PLACER_KEY);
            }
        }
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            LayoutResult own = (LayoutResult) current.get(nc.node());
            Edge parentEdge = nc.node().firstInEdge();
            int sides = own == null ? 0 : own.getConstraint(0);
            if (parentEdge != null && (sides & ConstraintSet.STRONG) != 0) {
                graph.setTargetPoint(parentEdge, sidePoint(graph, nc.node(), sides));
            }
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            routeEdge(graph, ec.edge(), (LayoutResult) subtrees.get(ec.edge().target()));
        }
    }

    /**
     * Places the tree under root and returns the root's subtree shape.
     */
    private LayoutResult placeTree(AbstractGraphLayout graph, Node2 root, Consumer placers, Consumer modes, Consumer current,
            Consumer subtrees, LayoutEngine engine) {
        List order = new ArrayList();
        List callbacks = new ArrayList();
        order.add(root);
        try {
            for (int i = 0; i < order.size(); i++) {
                Node2 node = (Node2) order.get(i);
                NodePlacer placer = (NodePlacer) placers.get(node);
                LayoutOperation operation = operationOf(node);
                LayoutCallback callback;
                if (operation != null && operation.getOperation() != null) {
                    // the placer the layout solver installed places the node
                    placers.set(node, operation.getOperation());
                    operation.applyPending();
                    callback = operation;
                } else {
                    callback = placer.createContext(this, graph, node);
                }
                if (callback != null) {
                    callback.apply(placers, modes, current);
                    callbacks.add(callback);
                }
                placer = (NodePlacer) placers.get(node);
                placer.setupNode(node, modes);
                for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    order.add(e.target());
                }
            }
            for (int i = order.size() - 1; i >= 0; i--) {
                Node2 node = (Node2) order.get(i);
                NodePlacer placer = (NodePlacer) placers.get(node);
                if (engine != null) {
                    placer = engine.wrapOperation(placer);
                }
                LayoutResult result = placer.place(current, subtrees, graph, node, (byte) modes.getInt(node));
                LayoutResult own = (LayoutResult) current.get(node);
                if (result == null) {
                    result = own;
                }
                List left = new ArrayList();
                for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    LayoutResult child = (LayoutResult) subtrees.get(e.target());
                    if (!result.contains(child)) {
                        left.add(child);
                    }
                }
                attach(result, own, left, this.routingConfig.getMinimumNodeDistance(), rowDistance());
                subtrees.set(node, result);
            }
        } finally {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                ((LayoutCallback) callbacks.get(i)).release();
            }
        }
        return (LayoutResult) subtrees.get(root);
    }

    /**
     * Gives each node a group is keyed by its own size back, once it is placed as the group's
     * cell, and puts the hidden members of the group in a row right of it, SPACING apart, at its
     * top. Returns the members.
     */
    private static NodeCollection placeMembers(AbstractGraphLayout graph, LayoutEngine engine, NodeMap ownShapes) {
        NodeCollection members = new NodeCollection();
        for (Iterator it = LayoutEngine.getGroups(engine).entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Node2 key = (Node2) entry.getKey();
            LayoutResult own = (LayoutResult) ownShapes.get(key);
            graph.setSize(key, own.getNodeWidth(), own.getNodeHeight());
            double x = graph.getX(key) + graph.getWidth(key);
            for (NodeCursor nc = ((NodeCollection) entry.getValue()).cursor(); nc.ok(); nc.next()) {
                if (nc.node() != key) {
                    graph.setLocationXY(nc.node(), x + GraphHolder.SPACING, graph.getY(key));
                    x += GraphHolder.SPACING + graph.getWidth(nc.node());
                    members.add(nc.node());
                }
            }
        }
        return members;
    }

    /**
     * The distance between a node and the row of its children: the minimum node distance, or twice
     * the minimum bus distance where that is more, so that the bus between them keeps the bus
     * distance from the node and from the row.
     */
    double rowDistance() {
        return Math.max(this.routingConfig.getMinimumNodeDistance(), 2 * this.routingConfig.getMinimumBusDistance());
    }

    /**
     * Merges the child shapes into the result, placed in a row gap apart, distance beside the
     * node's own shape. Index 0 of the result's constraints says where the parent edge enters the
     * node, and the row goes to the opposite side: with the bottom (checked first), left, right or
     * no side, the row goes above, right of, left of or below the node. Index 1 aligns the node
     * with the row: seal at its start, fix at its end, anything else at its centre.
     */
    static void attach(LayoutResult result, LayoutResult own, List children, double gap, double distance) {
        arrange(own, result.getConstraint(0), result.getConstraint(1), children, gap, distance);
        for (Iterator it = children.iterator(); it.hasNext();) {
            result.merge((LayoutResult) it.next());
        }
    }

    /**
     * Moves the child shapes into the row attach puts them in, without merging them.
     */
    static void arrange(LayoutResult own, int sides, int alignment, List children, double gap, double distance) {
        if (children.isEmpty()) {
            return;
        }
        int side = (sides & ConstraintSet.FIX) != 0 ? ConstraintSet.FIX
                : (sides & ConstraintSet.REQUIRE) != 0 ? ConstraintSet.REQUIRE : sides & ConstraintSet.RESTRICT;
        boolean vertical = side == ConstraintSet.REQUIRE || side == ConstraintSet.RESTRICT;
        double cursor = 0;
        for (Iterator it = children.iterator(); it.hasNext();) {
            LayoutResult child = (LayoutResult) it.next();
            double dx;
            double dy;
            if (vertical) {
                dx = side == ConstraintSet.REQUIRE ? own.getNodeLeft() + own.getNodeWidth() + distance - child.getMinX()
                        : own.getNodeLeft() - distance - child.getMaxX();
                dy = cursor - child.getMinY();
                cursor += child.getMaxY() - child.getMinY() + gap;
            } else {
                dx = cursor - child.getMinX();
                dy = side == ConstraintSet.FIX ? own.getNodeTop() - distance - child.getMaxY()
                        : own.getNodeTop() + own.getNodeHeight() + distance - child.getMinY();
                cursor += child.getMaxX() - child.getMinX() + gap;
            }
            child.translate(dx, dy);
        }
        double length = cursor - gap;
        double start = vertical ? own.getNodeTop() : own.getNodeLeft();
        double size = vertical ? own.getNodeHeight() : own.getNodeWidth();
        double shift = (alignment & ConstraintSet.SEAL) != 0 ? start
                : (alignment & ConstraintSet.FIX) != 0 ? start + size - length : start + (size - length) * 0.5;
        for (Iterator it = children.iterator(); it.hasNext();) {
            LayoutResult child = (LayoutResult) it.next();
            child.translate(vertical ? 0 : shift, vertical ? shift : 0);
        }
    }

    /**
     * The middle of the first side of the node the mask names, bottom, left, right or top, as an
     * offset from the node's centre.
     */
    private static Point2D2 sidePoint(AbstractGraphLayout graph, Node2 node, int sides) {
        double w = graph.getWidth(node) * 0.5;
        double h = graph.getHeight(node) * 0.5;
        if ((sides & ConstraintSet.FIX) != 0) {
            return new Point2D2(0, h);
        } else if ((sides & ConstraintSet.REQUIRE) != 0) {
            return new Point2D2(-w, 0);
        } else if ((sides & ConstraintSet.RESTRICT) != 0) {
            return new Point2D2(w, 0);
        }
        return new Point2D2(0, -h);
    }

    /**
     * Routes the edge between its end points: straight with no bends, orthogonal around the nodes
     * (see orthogonalRoute), or curved along a cubic curve sampled at eight points.
     */
    private void routeEdge(AbstractGraphLayout graph, Edge edge, LayoutResult tree) {
        Point2D2 s = graph.getAbsoluteSourcePoint(edge);
        Point2D2 t = graph.getAbsoluteTargetPoint(edge);
        List points = new ArrayList();
        points.add(s);
        byte style = this.routingConfig.getRoutingStyle();
        boolean apartVertically = graph.getY(edge.target()) >= graph.getY(edge.source()) + graph.getHeight(edge.source())
                || graph.getY(edge.source()) >= graph.getY(edge.target()) + graph.getHeight(edge.target());
        double midX = (s.getX() + t.getX()) * 0.5;
        double midY = (s.getY() + t.getY()) * 0.5;
        if (style == EdgeRoutingConfig.STYLE_ORTHOGONAL) {
            graph.setEdgePath(edge, new PointList(orthogonalRoute(graph, edge, tree)));
            return;
        } else if (style == EdgeRoutingConfig.STYLE_CURVED) {
            double c1x = apartVertically ? s.getX() : midX;
            double c1y = apartVertically ? midY : s.getY();
            double c2x = apartVertically ? t.getX() : midX;
            double c2y = apartVertically ? midY : t.getY();
            for (int i = 1; i < 9; i++) {
                double u = i / 9.0;
                double v = 1 - u;
                points.add(new Point2D2(v * v * v * s.getX() + 3 * v * v * u * c1x + 3 * v * u * u * c2x + u * u * u * t.getX(),
                        v * v * v * s.getY() + 3 * v * v * u * c1y + 3 * v * u * u * c2y + u * u * u * t.getY()));
            }
        }
        points.add(t);
        graph.setEdgePath(edge, new PointList(points));
    }

    /**
     * An orthogonal route of the edge that crosses no node where one is found. The route leaves
     * the source on a side the target's subtree (or, where that subtree overlaps the source, the
     * target) lies beyond: the side of the source point when it is one of them, or else the
     * bottom, right, top or left one, first that gives a route crossing no node. It reaches the
     * target at the target point, or, where every route to that point crosses a node, at the
     * middle of the target's top, left, bottom or right side, first that gives a route crossing no
     * node. With no route free of nodes, the first one is taken.
     */
    private List orthogonalRoute(AbstractGraphLayout graph, Edge edge, LayoutResult tree) {
        DoubleRect source = graph.getNodeRect(edge.source());
        DoubleRect target = graph.getNodeRect(edge.target());
        DoubleRect subtree = tree == null ? target
                : new DoubleRect(tree.getMinX(), tree.getMinY(), tree.getMaxX() - tree.getMinX(), tree.getMaxY() - tree.getMinY());
        if (subtree.intersects(source)) {
            subtree = target;
        }
        Point2D2 s = graph.getAbsoluteSourcePoint(edge);
        List ends = new ArrayList();
        ends.add(graph.getAbsoluteTargetPoint(edge));
        for (int side = 0; side < 4; side++) {
            // the middle of the side of the target turned to its top in the frame of that side
            Bounds turned = turn(SIDE_FRAMES[side], target);
            Point2 middle = Point2.of((turned.getLeft() + turned.getRight()) * 0.5, turned.getTop()).transform(SIDE_FRAMES[side].inverse());
            ends.add(new Point2D2(middle.coord(0), middle.coord(1)));
        }
        int first = sideOf(source, s);
        List fallback = null;
        for (int e = 0; e < ends.size(); e++) {
            for (int i = -1; i < 4; i++) {
                int side = i < 0 ? first : i;
                if (side < 0 || i == first) {
                    continue;
                }
                List route = routeInFrame(SIDE_FRAMES[side], source, subtree, target, s, (Point2D2) ends.get(e));
                if (route == null) {
                    continue;
                }
                if (fallback == null) {
                    fallback = route;
                }
                if (!crossesNode(graph, route)) {
                    return route;
                }
            }
        }
        if (fallback == null) {
            fallback = new ArrayList();
            fallback.add(s);
            fallback.add(graph.getAbsoluteTargetPoint(edge));
        }
        return fallback;
    }

    /**
     * The index in SIDE_FRAMES of the side of the box the point lies on, or -1.
     */
    private static int sideOf(DoubleRect box, Point2D2 p) {
        for (int side = 0; side < 4; side++) {
            Bounds turned = turn(SIDE_FRAMES[side], box);
            Point2 q = Point2.of(p.getX(), p.getY()).transform(SIDE_FRAMES[side]);
            if (onBottom(turned, q)) {
                return side;
            }
        }
        return -1;
    }

    private static boolean onBottom(Bounds box, Point2 p) {
        return Math.abs(p.coord(1) - box.getBottom()) < 1e-9 && p.coord(0) >= box.getLeft() && p.coord(0) <= box.getRight();
    }

    private static Bounds turn(PlacementConfig frame, DoubleRect box) {
        Bounds bounds = new Bounds(box.x, box.getMaxX(), box.y, box.getMaxY());
        bounds.setFromTransformed(frame, bounds);
        return bounds;
    }

    /**
     * The route in the frame that turns the side of the source it leaves to the bottom, or null
     * when neither the subtree nor the target lies below the source there. It goes down from the
     * source point (the middle of the bottom side when the point is not on it) to a bus the
     * minimum bus distance below the source (halfway to what lies below it, where that is nearer),
     * and then: straight down to a target point on the top, down beside the target to one on the
     * left or right, or around the subtree and under the target to one on the bottom. Beside and
     * under the boxes it keeps half the minimum node distance less half the edge distance off
     * them, so that two edges in the gap between siblings lie the edge distance apart. An edge
     * distance of more than a third of the node distance counts as a third, so that the edges keep
     * as far off the boxes as off each other.
     */
    private List routeInFrame(PlacementConfig frame, DoubleRect sourceBox, DoubleRect subtreeBox, DoubleRect targetBox, Point2D2 start,
            Point2D2 end) {
        Bounds source = turn(frame, sourceBox);
        Bounds below = turn(frame, subtreeBox);
        Bounds target = turn(frame, targetBox);
        if (below.getTop() < source.getBottom()) {
            below = target;
        }
        if (below.getTop() < source.getBottom()) {
            return null;
        }
        Point2 s = Point2.of(start.getX(), start.getY()).transform(frame);
        if (!onBottom(source, s)) {
            s = Point2.of((source.getLeft() + source.getRight()) * 0.5, source.getBottom());
        }
        Point2 t = Point2.of(end.getX(), end.getY()).transform(frame);
        double bus = source.getBottom() + this.routingConfig.getMinimumBusDistance();
        if (bus >= below.getTop()) {
            bus = (source.getBottom() + below.getTop()) * 0.5;
        }
        double gap = this.routingConfig.getMinimumNodeDistance();
        double off = (gap - Math.min(this.routingConfig.getEdgeDistance(), gap / 3)) * 0.5;
        List points = new ArrayList();
        points.add(s);
        points.add(Point2.of(s.coord(0), bus));
        if (Math.abs(t.coord(0) - target.getLeft()) < 1e-9 || Math.abs(t.coord(0) - target.getRight()) < 1e-9) {
            double x = Math.abs(t.coord(0) - target.getLeft()) < 1e-9 ? target.getLeft() - off : target.getRight() + off;
            points.add(Point2.of(x, bus));
            points.add(Point2.of(x, t.coord(1)));
        } else if (Math.abs(t.coord(1) - target.getBottom()) < 1e-9) {
            double x = t.coord(0) >= (below.getLeft() + below.getRight()) * 0.5 ? below.getRight() + off : below.getLeft() - off;
            points.add(Point2.of(x, bus));
            points.add(Point2.of(x, target.getBottom() + off));
            points.add(Point2.of(t.coord(0), target.getBottom() + off));
        } else {
            points.add(Point2.of(t.coord(0), bus));
        }
        points.add(t);
        List route = new ArrayList();
        PlacementConfig back = frame.inverse();
        for (int i = 0; i < points.size(); i++) {
            Point2 p = ((Point2) points.get(i)).transform(back);
            Point2D2 point = new Point2D2(p.coord(0), p.coord(1));
            int last = route.size() - 1;
            // a route keeps two points where its ends meet
            if (last >= 0 && point.equals(route.get(last)) && (last > 0 || i < points.size() - 1)) {
                continue;
            }
            if (last >= 1 && collinear((Point2D2) route.get(last - 1), (Point2D2) route.get(last), point)) {
                route.remove(last);
            }
            route.add(point);
        }
        return route;
    }

    private static boolean collinear(Point2D2 a, Point2D2 b, Point2D2 c) {
        return a.getX() == b.getX() && b.getX() == c.getX() || a.getY() == b.getY() && b.getY() == c.getY();
    }

    /**
     * Whether a segment of the route runs through the inside of a node's box.
     */
    private static boolean crossesNode(AbstractGraphLayout graph, List route) {
        for (int i = 1; i < route.size(); i++) {
            Point2D2 a = (Point2D2) route.get(i - 1);
            Point2D2 b = (Point2D2) route.get(i);
            DoubleRect segment = new DoubleRect(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.abs(a.getX() - b.getX()),
                    Math.abs(a.getY() - b.getY()));
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                if (segment.intersects(graph.getNodeRect(nc.node()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
