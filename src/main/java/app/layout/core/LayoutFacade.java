package app.layout.core;

import java.util.HashMap;
import java.util.Map;

import app.geom.DoubleRect;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.Keys;
import app.layout.core2.RestrictionContext;
import app.layout.grouping.FilterManager;
import app.util.Maps;
import layout.group.GroupingLayouter;
import layout.group.Guide;

/**
 * The organic layouter: a force simulation places connected nodes near each other and pushes the
 * others apart, then the remaining overlaps are removed.
 * <p>
 * doLayout first folds the substructures chosen by the modes into proxy nodes
 * ({@link FilterManager}): cycles (path mode), fans of leaves at a node (grouping mode), bundles
 * of parallel two-edge paths (parallel mode) and chains of degree-two nodes (group layout mode).
 * The force run follows, with every node grown by its halo and, in a grouped graph, group by
 * group from the innermost, each group fitted around its members. The proxies are then moved out
 * of overlaps and unfolded, and at the end no two node boxes of one group come closer than the
 * spacing, where an elliptical cage leaves room for it: its boxes are put back inside it while the
 * overlaps are removed.
 */
public class LayoutFacade implements Keys {
    /**
     * Guard flags tested by the loops of the engine; nothing sets them.
     */
    public static boolean ABORT;
    public static boolean bypass;

    /**
     * Node data: true for nodes that keep their positions.
     */
    public static final Object FIXED_NODES_KEY = "LayoutFacade.FIXED_NODES_DPKEY";
    /**
     * Node data: when present, only the nodes with true move.
     */
    public static final Object SCOPE_NODES_KEY = "LayoutFacade.SCOPE_NODES_DPKEY";
    /**
     * Node data: when present, only the nodes with true may be folded into substructures.
     */
    public static final Object FLAG_MAP_KEY = "LayoutFacade.FOLDABLE_NODES_DPKEY";
    /**
     * Edge data: 0 for an undirected edge, 1 for an edge directed from source to target and -1
     * for one directed the other way.
     */
    public static final Object EDGE_SLACK_KEY = "LayoutFacade.EDGE_DIRECTEDNESS_DPKEY";
    /**
     * Node data: true for nodes that are never folded into substructures.
     */
    public static final Object FORCED_KEY = "LayoutFacade.UNFOLDED_NODES_DPKEY";
    /**
     * Node data: true for nodes that were placed before (read by the partition grid placement).
     */
    public static final Object NODE_MAP_KEY = "LayoutFacade.PLACED_NODES_DPKEY";
    /**
     * Edge data: the preferred length of an edge between the borders of its nodes.
     */
    public static final Object PREF_LENGTH_KEY = "LayoutFacade.PREFERRED_EDGE_LENGTH_DPKEY";
    public static final Object ORIGINAL_ID_KEY = PREF_LENGTH_KEY;
    /**
     * Edge data: nonzero for the edges of a split edge, whose bundles are taken between the ends
     * of the split edge.
     */
    public static final Object SOURCE_KEY = "LayoutFacade.SPLIT_EDGE_DPKEY";
    /**
     * Edge data: nonzero for directed edges; a cycle is folded only when all or none of its edges
     * are directed, and directed ones only when they run one way round.
     */
    public static final Object WEIGHT_KEY = "LayoutFacade.DIRECTED_EDGE_DPKEY";

    private double spacing = 20;
    private double edgeLength = 40;
    private double minSize;
    private boolean compact;
    private boolean orthogonal;
    private double ratio;
    private OutputRestriction cage;
    private OutputRestriction restriction = new NoRestriction();
    private byte pathMode;
    private byte groupingMode;
    private byte parallelMode;
    private byte groupLayoutMode;
    private int childCount = 3;
    private int minGroupSize = 2;
    private int minPathSize = 3;
    private boolean enabled = true;
    private boolean directedEdges;
    private long seed = 42;
    private Guide guide;
    private final Map groupPlacements = new HashMap();
    private boolean removingOverlaps;

    /**
     * The distance kept between nodes, also between the members of a folded substructure.
     */
    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public double getBaseSpacing() {
        return getSpacing();
    }

    public double getBaseLength() {
        return getSpacing();
    }

    /**
     * The preferred length of an edge, between the borders of its nodes.
     */
    public double getRadius() {
        return edgeLength;
    }

    public void setRadius(double edgeLength) {
        this.edgeLength = edgeLength;
    }

    /**
     * The smallest distance between node borders, when it is larger than the spacing.
     */
    public void setMinSize(double minSize) {
        this.minSize = minSize;
    }

    /**
     * A compact layout pulls the nodes towards the middle five times as hard.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * With orthogonal set, edges that run within a tenth of a right angle of an axis are made
     * parallel to it.
     */
    public void setOrthogonal(boolean orthogonal) {
        this.orthogonal = orthogonal;
    }

    /**
     * The width over the height of the result; 0 leaves it free.
     */
    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * Keeps the result inside the rectangle.
     */
    public void setRectangularCage(double x, double y, double width, double height) {
        this.cage = new RectangularCageRestriction(x, y, width, height);
    }

    /**
     * Keeps the result inside the ellipse that the rectangle bounds.
     */
    public void setEllipticalCage(double x, double y, double width, double height) {
        this.cage = new EllipticalCageRestriction(x, y, width, height);
    }

    /**
     * Makes the settings take effect; doLayout calls it too.
     */
    public void apply() {
        if (cage != null) {
            restriction = cage;
        } else if (ratio > 0) {
            restriction = new AspectRatioRestriction(ratio);
        } else {
            restriction = new NoRestriction();
        }
    }

    /**
     * Cycles are folded when nonzero; with 9 a folded cycle may be part of a later substructure.
     */
    public byte getPathMode() {
        return pathMode;
    }

    public void setPathMode(byte pathMode) {
        this.pathMode = pathMode;
    }

    /**
     * Fans of leaves are folded when nonzero: 4 groups the leaves of a node by their edge data,
     * 3 and 8 place them around reference points, and other values in a ring; with 8 or 9 the
     * folded fan may be part of a later substructure.
     */
    public byte getGroupingMode() {
        return groupingMode;
    }

    public void setGroupingMode(byte groupingMode) {
        this.groupingMode = groupingMode;
    }

    public byte getLayoutType() {
        return getGroupingMode();
    }

    public byte getDirection() {
        return getGroupingMode();
    }

    /**
     * Bundles of parallel two-edge paths are folded when nonzero and stacked across the line
     * between their ends; with 3 a stack of four or more paths keeps a gap at its middle.
     */
    public byte getParallelMode() {
        return parallelMode;
    }

    public void setParallelMode(byte parallelMode) {
        this.parallelMode = parallelMode;
    }

    public byte getMode() {
        return getParallelMode();
    }

    /**
     * Chains of degree-two nodes are folded when nonzero; with 9 a folded chain may be part of a
     * later substructure.
     */
    public byte getGroupLayoutMode() {
        return groupLayoutMode;
    }

    public void setGroupLayoutMode(byte groupLayoutMode) {
        this.groupLayoutMode = groupLayoutMode;
    }

    /**
     * The fewest leaves of a fan that is folded, at least 3.
     */
    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    /**
     * The fewest paths of a bundle that is folded.
     */
    public int getMinGroupSize() {
        return minGroupSize;
    }

    public void setMinGroupSize(int minGroupSize) {
        this.minGroupSize = minGroupSize;
    }

    /**
     * The fewest edges of a cycle or chain that is folded.
     */
    public int getMinPathSize() {
        return minPathSize;
    }

    public void setMinPathSize(int minPathSize) {
        this.minPathSize = minPathSize;
    }

    /**
     * While enabled, the leaves of a fan are split by their VALUES_KEY data.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True while a graph with edge directions (EDGE_SLACK_KEY or WEIGHT_KEY) is laid out.
     */
    public boolean hasDirectedEdges() {
        return directedEdges;
    }

    /**
     * Chooses the random start of the next layouts by its number.
     */
    public void layoutAt(int index) {
        this.seed = index;
    }

    public boolean canLayout(AbstractGraphLayout graph) {
        return true;
    }

    public void doLayout(final AbstractGraphLayout graph) {
        if (graph.getDataProvider(OverlapRemovalStage.SCOPE_KEY) != null && !removingOverlaps) {
            // With scope data the layout runs inside the stage that afterwards moves the scoped
            // nodes out of the overlaps that are left.
            removingOverlaps = true;
            try {
                OverlapRemovalStage.create(this, spacing, Long.MAX_VALUE, (byte) 1, System.currentTimeMillis()).doLayout(graph);
            } finally {
                removingOverlaps = false;
            }
            return;
        }
        apply();
        directedEdges = graph.getDataProvider(EDGE_SLACK_KEY) != null || graph.getDataProvider(WEIGHT_KEY) != null;
        guide = Guide.isFlat(graph) ? null : new Guide(graph);
        BusRouteGeometry.prepare(graph);
        FilterManager filters = new FilterManager(this);
        filters.applyFilters(graph);

        new GroupLayouter(byGroup(graph, new Pass(true)), (GroupLayouterAccess) null).doLayout(graph);

        if (filters.hasFilters()) {
            filters.prepareAllFilters();
            // The proxies whose layouters allow it move out of overlaps; the other nodes stay put.
            IntMap movable = Maps.createIntMap();
            filters.refreshFilters(movable);
            new LayoutData(graph, spacing, Maps.invert(movable)).removeOverlaps();
            filters.applyAllFilters();
            filters.release(graph);
        }
        if (orthogonal) {
            alignEdges(graph);
        }
        // The overlaps go last, group by group, so that members stay in their groups and the
        // groups are fitted again.
        byGroup(graph, new Pass(false)).doLayout(graph);
        if (guide != null) {
            guide.dispose();
            guide = null;
        }
    }

    /**
     * The pass itself for a flat graph, else the pass group by group from the innermost, each
     * group fitted around its members.
     */
    private static Keys byGroup(AbstractGraphLayout graph, Keys pass) {
        return Guide.isFlat(graph) ? pass : new GroupingLayouter(pass, null);
    }

    /**
     * The force run, or the removal of overlaps, on the nodes of a graph.
     */
    private final class Pass implements Keys {
        private final boolean forces;

        Pass(boolean forces) {
            this.forces = forces;
        }

        public boolean canLayout(AbstractGraphLayout graph) {
            return true;
        }

        public void doLayout(AbstractGraphLayout graph) {
            NodeMap fixed = new ExcludedNodeFilter(LayoutFacade.this, graph);
            if (forces) {
                runForces(graph, fixed);
            } else {
                LayoutData data = new LayoutData(graph, Math.max(spacing, minSize), fixed);
                data.setCage(restriction);
                data.removeOverlaps();
            }
        }
    }

    /**
     * One force run. Where some nodes keep their positions, the others start from theirs and feel
     * only the edges and the other nodes.
     */
    private void runForces(AbstractGraphLayout graph, NodeMap fixed) {
        boolean incremental = graph.getDataProvider(FIXED_NODES_KEY) != null || graph.getDataProvider(SCOPE_NODES_KEY) != null;
        RestrictionContext context = new RestrictionContext(false);
        context.setEdgeLength(edgeLength);
        context.addSpacing(spacing);
        context.setMinDistance(minSize);
        context.setGravity(compact ? 0.05 : 0.01);
        context.setSeed(seed);
        context.setFixedNodes(fixed);
        context.setMode(incremental ? 1 : 0);
        context.setFixed(incremental);
        restriction.applyTo(context);
        restriction.applyShape(context, graph);
        context.addGraph(graph);
        restriction.removeShape(context, graph);
    }

    /**
     * Moves the target of every edge that is within 9 degrees of an axis onto the axis through
     * its source, unless the target keeps its position.
     */
    private void alignEdges(AbstractGraphLayout graph) {
        NodeMap fixed = new ExcludedNodeFilter(this, graph);
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            Node2 target = edge.target();
            double dx = graph.getCenterX(target) - graph.getCenterX(edge.source());
            double dy = graph.getCenterY(target) - graph.getCenterY(edge.source());
            if (fixed.getBool(target) || (dx == 0 && dy == 0)) {
                continue;
            }
            double angle = Math.toDegrees(Math.atan2(Math.abs(dy), Math.abs(dx)));
            if (angle < 9) {
                graph.setCenterXY(target, graph.getCenterX(target), graph.getCenterY(edge.source()));
            } else if (angle > 81) {
                graph.setCenterXY(target, graph.getCenterX(edge.source()), graph.getCenterY(target));
            }
        }
    }

    static boolean isFixed(LayoutFacade facade, Node2 node, NodeMap fixedNodes) {
        return fixedNodes != null && fixedNodes.getBool(node);
    }

    /**
     * True when a group the node lies in keeps its position.
     */
    static boolean isFixedInGraph(LayoutFacade facade, Node2 node, NodeMap fixedNodes, AbstractGraphLayout graph) {
        if (fixedNodes == null || facade.guide == null) {
            return false;
        }
        for (Node2 group = facade.guide.getParent(node); group != null; group = facade.guide.getParent(group)) {
            if (fixedNodes.getBool(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The simulation contexts of the groups, by group node.
     */
    static Map getGroupPlacements(LayoutFacade facade) {
        return facade.groupPlacements;
    }

    /**
     * Gives the node the box.
     */
    static void prepareGroupNode(Node2 node, DoubleRect bounds, AbstractGraphLayout graph) {
        graph.setSize(node, bounds.width, bounds.height);
        graph.setLocationXY(node, bounds.x, bounds.y);
    }
}
