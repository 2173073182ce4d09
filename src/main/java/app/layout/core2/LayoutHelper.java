/*
 * Fits a grouped layout into a grid of column and row axes and moves nodes to match. The layout
 * entry point first asks tryPlace to settle or solve the x and y axes. When that fails and
 * balancing is requested, it retries against stored node positions and clamps stray nodes into
 * their allowed bounds with pushApart. Otherwise nodes are bucketed by partition cell, axis sizes
 * grow to fit each group and are laid end to end, and each group is shifted to its cell's centre.
 * solveConstraints turns axis bounds into a constraint graph, ranks it with RankSolver and writes
 * positions back.
 */
package app.layout.core2;

import java.util.HashMap;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.ItemList;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.PointIterator;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.core.LayoutFacade;
import layout.group.BoundsCalculator;
import layout.group.Guide;
import layout.group.GroupingLayouter;
import app.layout.model.GroupEdge;
import app.layout.model.GroupNode;
import app.layout.model.GroupState;
import app.layout.model.PartitionCell;
import app.algo.GraphChecker;
import app.algo.RankSolver;
import app.util.Maps;

public class LayoutHelper {
    private LayoutHelper() {
    }

    private static final double EPSILON = 1e-6;

    public static void layout(
            final AbstractGraphLayout layout,
            boolean balance,
            final BoundsCalculator boundsCalculator,
            final NodeMap nodeMap
    ) {
        // When ENABLE_CHECKS is nonzero, the loops below stop after their first element and the
        // balancing path falls through to grouping.
        final boolean enableChecking = ApplyUtil.ENABLE_CHECKS != 0;
        // Without a group state attached to the layout there is nothing to place.
        if (GroupState.stateOf(layout) == null) {
            return;
        }

        // The grouping driver only runs when a bounds calculator is given, so a null calculator
        // skips both the initial pass and the rerun after balancing.
        final GroupingLayouter driver = new GroupingLayouter(null, boundsCalculator);
        driver.setFirstPass(false);
        if (boundsCalculator != null) {
            driver.doLayout(layout);
        }

        final Guide guide = new Guide(layout);
        final LayoutSettings settings = new LayoutSettings(layout, guide);
        // Every path that completes normally calls guide.finish before returning.
        if (settings.isEmpty()) {
            guide.finish();
            return;
        }

        final LayoutContext context = new LayoutContext(layout, guide, settings);
        // First attempt uses no mask, lets sizes be chosen freely and ignores max sizes; success
        // means both axes are settled and nothing more is needed.
        if (tryPlace(context, null, true, false, null)) {
            guide.finish();
            return;
        }

        final NodeMap oldPositions = layout.getNodeMap(LayoutFacade.NODE_MAP_KEY);
        // Balancing needs stored positions. The first retry limits solving to nodes in the
        // inverted position map and uses the larger of each axis's size and max size; if it fails,
        // a second retry masks with a ShiftStep and passes nodeMap to the visitors.
        if (balance && oldPositions != null) {
            final boolean smart = !tryPlace(context, Maps.invert(oldPositions), false, true, null);
            if (smart) {
                tryPlace(context, new ShiftStep(guide, oldPositions), false, true, nodeMap);
            }

            // Nodes with stored positions are then clamped into their bounds; the nodeMap sizes
            // are used only on the fallback path.
            pushApart(context, oldPositions, smart ? nodeMap : null);

            if (boundsCalculator == null) {
                guide.finish();
                return;
            }

            // The driver reruns so group bounds reflect the nodes moved above.
            driver.doLayout(layout);
            if (!enableChecking) {
                guide.finish();
                return;
            }
        }

        // Reached when balancing is off, no stored positions exist, or checks are enabled.
        final ItemList groups = buildGroups(context);
        accumulateOffsets(context, groups);

        // Each group is moved by the offset from its current centre to the centre of its link's
        // edge (x) and node (y).
        for (PointIterator it = groups.iterator(); it.valid(); it.next()) {
            final LayoutGroup group = (LayoutGroup) it.current();
            final Point2D2 target = nodeCenter(group);
            BusRouteGeometry.moveNodes(layout, group.nodes(), target.x() - group.x(), target.y() - group.y());
            if (enableChecking) {
                return;
            }
        }

        guide.finish();
    }

    /**
     * Sizes each column and row to the larger of its axis size and the widest or tallest group
     * assigned to it, then stacks them from 0. For example, column sizes 100 and 80 with a
     * 120-wide group in column 0 give sizes 120 and 80 and positions 0 and 120.
     */
    private static void accumulateOffsets(final LayoutContext context, final ItemList groups) {
        final boolean enableChecking = ApplyUtil.ENABLE_CHECKS != 0;
        final LayoutSettings settings = context.settings();
        final LayoutAxis[] xAxis = settings.xAxes();
        final LayoutAxis[] yAxis = settings.yAxes();

        final double[] w = new double[xAxis.length];
        final double[] h = new double[yAxis.length];

        int i = 0;
        while (i < h.length) {
            final LayoutAxis ay = yAxis[i];
            h[i] = ay.getSize();
            ++i;
            if (enableChecking) {
                break;
            }
        }

        i = 0;
        while (i < w.length) {
            final LayoutAxis ax = xAxis[i];
            w[i] = ax.getSize();
            ++i;
            if (enableChecking) {
                break;
            }
        }

        for (final PointIterator it = groups.iterator(); it.valid(); it.next()) {
            final LayoutGroup group = (LayoutGroup) it.current();
            final int xi = group.xIndex();
            // Group indices must lie within the axis arrays, or this throws
            // ArrayIndexOutOfBoundsException.
            w[xi] = Math.max(w[xi], group.width());
            final int yi = group.yIndex();
            h[yi] = Math.max(h[yi], group.height());
            if (enableChecking) {
                break;
            }
        }

        i = 0;
        while (i < w.length) {
            xAxis[i].setSize(w[i]);
            if (i == 0) {
                xAxis[i].setPos(0.0);
            } else {
                // Each position is the previous position plus the previous, already enlarged size.
                xAxis[i].setPos(xAxis[i - 1].getPos() + w[i - 1]);
            }
            ++i;
            if (enableChecking) {
                break;
            }
        }

        i = 0;
        while (i < h.length) {
            yAxis[i].setSize(h[i]);
            if (i == 0) {
                yAxis[0].setPos(0.0);
            } else {
                yAxis[i].setPos(yAxis[i - 1].getPos() + h[i - 1]);
            }
            ++i;
            if (enableChecking) {
                break;
            }
        }
    }

    /**
     * Both coordinates halve a width: x adds half the edge's width to the edge's x, y adds half
     * the node's width to the node's x.
     */
    private static Point2D2 nodeCenter(final LayoutGroup group) {
        final PartitionCell link = group.link();
        final GroupEdge edge = link.edge();
        final GroupNode node = link.node();
        return new Point2D2(
                edge.x() + edge.width() / 2.0,
                node.x() + node.width() / 2.0
        );
    }

    /**
     * Settles or solves the x axes, then the y axes. Both are always attempted even when x fails,
     * and the result is true only if both succeed. shiftMask limits which nodes contribute bounds,
     * and shiftOverride is handed to the visitor constructors.
     */
    private static boolean tryPlace(
            final LayoutContext context,
            final NodeMap shiftMask,
            final boolean allowChoice,
            final boolean useMax,
            final NodeMap shiftOverride
    ) {
        final AbstractGraphLayout layout = context.layout();
        final LayoutSettings settings = context.settings();

        boolean resolved = settings.settleX(allowChoice);
        if (!resolved) {
            resolved = solveConstraints(
                    settings.xAxes(),
                    new SolverCallback(context, shiftOverride),
                    layout,
                    shiftMask,
                    allowChoice,
                    useMax
            );
        }

        boolean settled = settings.settleY(allowChoice);
        if (!settled) {
            settled = solveConstraints(
                    settings.yAxes(),
                    new NodeBounds(context, shiftOverride),
                    layout,
                    shiftMask,
                    allowChoice,
                    useMax
            );
        }

        return resolved && settled;
    }

    /**
     * Builds a difference-constraint graph over the axes, solves it and writes the
     * resulting positions and sizes back into the axes.
     */
    private static boolean solveConstraints(
            final LayoutAxis[] axes,
            final ConstraintVisitor visitor,
            final AbstractGraphLayout layout,
            final NodeMap mask,
            final boolean allowChoice,
            final boolean useMax
    ) {
        final boolean enableChecking = ApplyUtil.ENABLE_CHECKS != 0;
        // Per axis, lower collects the smallest lower bound and upper the largest upper bound of
        // the nodes falling in it; the MAX_VALUE sentinels mark axes no node reaches.
        final double[] lower = new double[axes.length];
        final double[] upper = new double[axes.length];
        int i = 0;
        while (i < axes.length) {
            lower[i] = Double.MAX_VALUE;
            upper[i] = -Double.MAX_VALUE;
            ++i;
            if (enableChecking) {
                break;
            }
        }

        boolean moving = false;
        for (final NodeCursor nc = layout.nodeCursor(); nc.valid(); nc.next()) {
            final Node2 node = nc.node();
            if (enableChecking) {
                break;
            }
            // Nodes outside the mask are ignored; if none remain there is nothing to solve and
            // false is returned.
            if (mask != null && !mask.getBool(node)) {
                continue;
            }
            moving = true;
            final int axis = visitor.indexOf(node);
            lower[axis] = Math.min(lower[axis], visitor.lower(node));
            upper[axis] = Math.max(upper[axis], visitor.upper(node));
        }

        if (!moving) {
            return false;
        }

        // Occupied axes must not overlap in order: each one's lowest bound must be at or past the
        // previous occupied axis's highest bound. Ranges [10,50] then [60,90] pass, while [10,50]
        // then [40,90] return false.
        double maxLower = -Double.MAX_VALUE;
        i = 0;
        while (i < axes.length) {
            if (lower[i] < Double.MAX_VALUE) {
                if (maxLower <= lower[i]) {
                    maxLower = upper[i];
                } else {
                    return false;
                }
            }
            ++i;
            if (enableChecking) {
                break;
            }
        }

        // One node per axis boundary is chained from anchor, and posEdges[a] spans axis a, so its
        // endpoints later give that axis's start and end. origin is the zero reference tying
        // bounds to absolute coordinates; constraints holds each edge's integer length and weights
        // its cost.
        final Graph g = new Graph();
        final EdgeMap constraints = Maps.createEdgeMap();
        final EdgeMap weights = Maps.createEdgeMap();
        int costTotal = 1;
        final Node2 origin = g.createNode();
        final Edge[] posEdges = new Edge[axes.length];
        Node2 anchor = g.createNode();

        boolean infeasible;
        int a = 0;
        while (true) {
            // After the last axis, the result of GraphChecker.check on the finished graph becomes
            // the infeasible flag.
            if (a >= axes.length) {
                infeasible = GraphChecker.check(g);
                break;
            }
            final LayoutAxis axis = axes[a];
            final Node2 next = g.createNode();
            final Edge posEdge = g.createEdge(anchor, next);
            posEdges[a] = posEdge;
            // This value is overwritten by the check once the loop ends normally.
            infeasible = useMax;
            if (enableChecking) {
                break;
            }

            // The size is rounded up to an integer; with useMax the larger of size and max size is
            // used.
            final int sizeExpr = (int) Math.ceil(useMax ? Math.max(axis.getSize(), axis.getMaxSize()) : axis.getSize());
            // With allowChoice the size is a direct length on the axis edge. Otherwise it goes on
            // a side edge to an extra node, which is joined to the axis end by a cost-1 edge, and
            // the length is added to costTotal.
            if (allowChoice) {
                constraints.set(posEdge, sizeExpr);
            } else {
                final Node2 shrunk = g.createNode();
                final Edge shrinkEdge = g.createEdge(anchor, shrunk);
                constraints.set(shrinkEdge, sizeExpr);
                costTotal += constraints.getInt(shrinkEdge);
                weights.set(g.createEdge(next, shrunk), 1);
            }

            if (lower[a] < Double.MAX_VALUE) {
                final Node2 left = g.createNode();
                // The bound's sign picks the edge direction so the stored length stays
                // non-negative: a lower bound of -30.4 gives an edge from left to origin of length
                // 30, while 30.4 gives origin to left with 30.
                final Edge toLeft = lower[a] >= 0.0 ? g.createEdge(origin, left) : g.createEdge(left, origin);
                constraints.set(toLeft, (int) Math.floor(Math.abs(lower[a])));

                // left is tied to the axis start by the minimum distance, rounded up, as a direct
                // or side-edge length like the size above.
                final Edge gap = g.createEdge(anchor, left);
                if (allowChoice) {
                    constraints.set(gap, (int) Math.ceil(axis.getMinDist()));
                } else {
                    final Node2 shrunk = g.createNode();
                    final Edge shrinkEdge = g.createEdge(anchor, shrunk);
                    constraints.set(shrinkEdge, (int) Math.ceil(axis.getMinDist()));
                    costTotal += constraints.getInt(shrinkEdge);
                    weights.set(g.createEdge(left, shrunk), 1);
                }

                final Node2 right = g.createNode();
                // The upper bound is rounded up rather than down, and right is then tied to the
                // axis end by the maximum distance.
                final Edge rightEdge = upper[a] >= 0.0 ? g.createEdge(origin, right) : g.createEdge(right, origin);
                constraints.set(rightEdge, (int) Math.ceil(Math.abs(upper[a])));

                final Edge fill = g.createEdge(right, next);
                if (allowChoice) {
                    constraints.set(fill, (int) Math.ceil(axis.getMaxDist()));
                } else {
                    final Node2 shrunk = g.createNode();
                    final Edge shrinkEdge = g.createEdge(right, shrunk);
                    constraints.set(shrinkEdge, (int) Math.ceil(axis.getMaxDist()));
                    costTotal += constraints.getInt(shrinkEdge);
                    weights.set(g.createEdge(next, shrunk), 1);
                }
            }

            anchor = next;
            ++a;
        }

        if (infeasible) {
            return false;
        }

        // costTotal is 1 plus the sum of every side-edge length, so each edge leaving origin
        // weighs more than all of them together.
        for (final EdgeCursor ec = origin.outEdges(); ec.valid(); ec.next()) {
            weights.set(ec.edge(), costTotal);
            if (enableChecking) {
                break;
            }
        }

        final IntMap positions = Maps.createIntMap();
        // RankSolver fills positions with an integer per graph node from these weights and
        // constraints.
        RankSolver.solve(g, positions, weights, constraints);

        // every edge leaving the origin must keep exactly its required length
        final EdgeCursor tightCursor = origin.outEdges();
        int base;
        while (true) {
            if (!tightCursor.valid()) {
                base = positions.getInt(origin);
                break;
            }
            final boolean tight = isTight(tightCursor.edge(), positions, constraints);
            if (enableChecking) {
                base = tight ? 1 : 0;
                break;
            }
            if (!tight) {
                return false;
            }
            tightCursor.next();
        }

        // Positions are taken relative to the origin, so the origin maps to 0. Each axis gets its
        // start from its axis edge's source and its size from target minus source; origin 5,
        // source 25 and target 145 give position 20 and size 120.
        int index = 0;
        while (index < axes.length) {
            final LayoutAxis axis = axes[index];
            final Edge gap = posEdges[index];
            final int start = positions.getInt(gap.source()) - base;
            axis.setPos(start);
            final int finish = positions.getInt(gap.target()) - base;
            if (enableChecking) {
                return (finish & 1) != 0;
            }
            axis.setSize(finish - start);
            ++index;
            if (enableChecking) {
                break;
            }
        }

        return true;
    }

    /**
     * An edge is tight when the solved distance from source to target equals its stored length
     * exactly, for example length 30 with positions 10 and 40.
     */
    private static boolean isTight(final Edge edge, final NodeMap positions, final NodeMap weights) {
        final int gap = weights.getInt(edge);
        return gap == positions.getInt(edge.target()) - positions.getInt(edge.source());
    }

    /**
     * Without a size entry the layout's own rectangle is used; with one, a rectangle of that size
     * is centred on the node's current centre, so centre (100,50) and size 40x20 give
     * (80,40,40,20).
     */
    private static DoubleRect boundsOf(final Node2 node, final AbstractGraphLayout layout, final NodeMap sizeMap) {
        final Bounds size = sizeMap == null ? null : (Bounds) sizeMap.get(node);
        if (size == null) {
            return layout.getNodeRect(node);
        }
        final Point2D2 center = layout.getCenter(node);
        return new DoubleRect(
                center.x() - size.width() / 2.0,
                center.y() - size.height() / 2.0,
                size.width(),
                size.height()
        );
    }

    /**
     * Moves each node that is in the mask and not fixed by the guide so its rectangle falls inside
     * its override bounds or, lacking one, the settings' default bounds. Nodes already
     * intersecting their bounds, or with no bounds at all, stay where they are.
     */
    private static void pushApart(final LayoutContext context, final NodeMap mask, final NodeMap sizeMap) {
        final boolean enableChecking = ApplyUtil.ENABLE_CHECKS != 0;
        final AbstractGraphLayout layout = context.layout();
        final Guide guide = context.guide();
        final LayoutSettings settings = context.settings();
        final DoubleRect defaultBounds = settings.getBounds();

        for (final NodeCursor nc = layout.nodeCursor(); nc.valid(); nc.next()) {
            final Node2 node = nc.node();
            final boolean restricted = guide.isFixed(node);
            if (restricted || mask != null && !mask.getBool(node)) {
                if (enableChecking) {
                    break;
                }
                continue;
            }

            final DoubleRect before = boundsOf(node, layout, sizeMap);
            final DoubleRect after = settings.getOverride(node);
            final DoubleRect extent = after == null ? defaultBounds : after;
            if (extent == null || extent.intersects(before)) {
                if (enableChecking) {
                    break;
                }
                continue;
            }

            double x = before.x() + before.width() / 2.0;
            // The first rule that applies wins: a node wider than the extent is centred on it, one
            // sticking out on the left is aligned to the left edge, one sticking out on the right
            // to the right edge. With extent x 0, width 200 and a node at x 300, width 50, the
            // right rule gives centre 175.
            clampX:
            {
                if (extent.width() < before.width()) {
                    x = extent.x() + extent.width() / 2.0;
                    if (!enableChecking) {
                        break clampX;
                    }
                }
                if (extent.x() > before.x()) {
                    x = extent.x() + before.width() / 2.0;
                    if (!enableChecking) {
                        break clampX;
                    }
                }
                if (extent.x() + extent.width() < before.x() + before.width()) {
                    x = extent.x() + extent.width() - before.width() / 2.0;
                }
            }

            // y is clamped by the same three rules against the extent's top and height.
            double y = before.y() + before.height() / 2.0;
            clampY:
            {
                if (extent.height() < before.height()) {
                    y = extent.y() + extent.height() / 2.0;
                    if (!enableChecking) {
                        break clampY;
                    }
                }
                if (extent.y() > before.y()) {
                    y = extent.y() + before.height() / 2.0;
                    if (!enableChecking) {
                        break clampY;
                    }
                }
                if (extent.y() + extent.height() < before.y() + before.height()) {
                    y = extent.y() + extent.height() - before.height() / 2.0;
                }
            }

            // The node is placed by its centre, matching the centre-based values computed above.
            layout.setCenterXY(node, x, y);
            if (enableChecking) {
                break;
            }
        }
    }

    /**
     * Buckets nodes by the partition cell that settings.groupOf returns, creating one LayoutGroup
     * per distinct cell; the list keeps groups in the order their first node appears in the node
     * cursor.
     */
    private static ItemList buildGroups(final LayoutContext context) {
        final boolean enableChecking = ApplyUtil.ENABLE_CHECKS != 0;
        final LayoutSettings settings = context.settings();
        final AbstractGraphLayout layout = context.layout();

        final ItemList groups = new ItemList();
        // Keyed by cell, so nodes sharing a cell reuse its bucket; cells count as the same by
        // their equals and hashCode.
        final HashMap lookup = new HashMap<>();
        for (final NodeCursor nc = layout.nodeCursor(); nc.valid(); nc.next()) {
            final Node2 node = nc.node();
            final PartitionCell link = settings.groupOf(node);
            LayoutGroup bucket = (LayoutGroup) lookup.get(link);
            if (bucket == null) {
                bucket = new LayoutGroup(link, layout);
                lookup.put(link, bucket);
                groups.add(bucket);
            }
            bucket.add(node);
            if (enableChecking) {
                break;
            }
        }
        return groups;
    }
}
