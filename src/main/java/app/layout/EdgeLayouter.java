/*
 * Runs a delegate layout stage. When the graph carries port candidate or port constraint data, it
 * then reworks where edges meet their nodes. For each node with edges, the edges are sorted by
 * where they meet the node border, and a port is chosen for each edge end through
 * LabelCandidateSelector and recorded in a LabelMapping. Ends that share a port id at a node are
 * then merged onto one port. If isChanged is false, the recorded ports are written straight onto
 * the edge end points. Otherwise edge ends are adjusted, a core layouter reroutes the edges with
 * unplaced ones hidden, helper edges and frame nodes are folded back into the graph, and bends are
 * straightened. The geometry helpers share one side code: 1 top, 2 bottom, 8 left, 4 right.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.graph.layout.CompositeLayouter;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeMap;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.EdgeCursor;
import app.graph.ItemList;
import app.graph.PointCursor;
import app.geom.PointList;
import app.geom.Point2D2;
import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.geom.Bounds;
import app.util.GraphHider;
import app.util.Maps;

/**
 * A layout stage that runs its delegate first and then post-processes edge ends, using a core
 * layouter only when isChanged is set.
 */
public class EdgeLayouter extends DelegatingLayoutStage {
    /**
     * Assigned once in the static initializer at the end of the class and read only by distanceOf.
     */
    private static final double SQRT2;
    private static final double EPSILON = 0.001;
    private static final double DEFAULT_SPACING = 50.0;
    /**
     * Used only on the isChanged path, by layoutCore, which does nothing when this is null.
     */
    private Keys coreLayouter = new CompositeLayouter();
    /**
     * Key whose data provider layoutCore swaps for the mapping's user data for the length of the
     * core layout, then restores.
     */
    private Object userData = CompositeLayouter.DEFAULT_USER_DATA;
    /**
     * Picks the branch in doLayout; false by default, so by default chosen ports are written
     * directly onto edge ends.
     */
    private boolean changed = false;

    public EdgeLayouter() {
        // Passes a null delegate to the other constructor.
        this(null);
    }

    public EdgeLayouter(Keys core) {
        super(core);
    }

    @Override
    public boolean canLayout(AbstractGraphLayout graph) {
        // Whether this stage can lay out the graph depends only on the delegate.
        return canLayoutDelegate(graph);
    }

    @Override
    public void doLayout(AbstractGraphLayout graph) {
        // Port work is done only for a non-empty graph that has at least one of these seven data
        // providers; otherwise the delegate's result is left untouched.
        if (graph.nodeCount() != 0 && (graph.getDataProvider(PortCandidates.LABEL_KEY) != null || graph.getDataProvider(Port.SOURCE_KEY) != null ||
                graph.getDataProvider(Port.TARGET_KEY) != null || graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY) != null ||
                graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY) != null || graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_ID_KEY) != null ||
                graph.getDataProvider(PortConstraintKeys.TARGET_PORT_ID_KEY) != null)) {
            // The mapping is created before the delegate runs, and every later step reads ports
            // and offsets from it.
            final LabelMapping mapping = new LabelMapping(graph);
            doLayoutDelegate(graph);
            final NodeMap sourcePortIds = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_ID_KEY);
            final NodeMap targetPortIds = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_ID_KEY);
            // Null exactly when both port id maps are absent, which is the only case where
            // collectEdgeGroup skips touching it and applyBundledEdges does nothing.
            final HashMap edgeGroups = sourcePortIds != null || targetPortIds != null ? new HashMap() : null;
            for (final NodeCursor nc = graph.getNodeCursor(); nc.valid(); nc.next()) {
                final Node2 node = nc.node();
                // Nodes with no edges have no ends to place.
                if (node.degree() != 0) {
                    // One selector per node, built from that node's PortCandidates, is passed for
                    // every edge at the node in the sorted order below.
                    final LabelCandidateSelector info = createBendInfo(
                            graph.getDataProvider(PortCandidates.LABEL_KEY), node);
                    // Edges are visited in the order given by where they meet the node border, not
                    // in graph order.
                    for (final EdgeCursor ec = sortEdgesAt(node, graph).cursor(); ec.valid(); ec.next()) {
                        final Edge edge = ec.edge();
                        // For a loop, both ends are at this node, so this is true and the source
                        // end is handled first.
                        final boolean atSource = edge.source() == node;
                        // A null result leaves whatever port the mapping already holds for this
                        // end.
                        final Port offset = computeBendTarget(edge, graph, info, atSource, mapping);
                        if (offset != null) {
                            if (atSource) {
                                mapping.setSourcePort(edge, offset);
                            } else {
                                mapping.setTargetPort(edge, offset);
                            }
                        }
                        // Uses the id map for the end at this node, so a source id and a target id
                        // for the same edge land in the groups of different nodes.
                        this.collectEdgeGroup(node, edge, edgeGroups, atSource ? sourcePortIds : targetPortIds);
                        if (edge.isLoop()) {
                            // The target end of a loop is at this same node, so its port is chosen
                            // here with source set to false.
                            final Port loopOffset = computeBendTarget(edge, graph, info, false, mapping);
                            if (loopOffset != null) {
                                mapping.setTargetPort(edge, loopOffset);
                            }
                        }
                    }
                }
            }
            // Runs after every end has its port, since bundling reads those ports to pick one for
            // each group.
            this.applyBundledEdges(graph, mapping, edgeGroups);
            // Read once per call; the two branches below are exclusive, and each releases the
            // mapping before leaving.
            boolean shouldLayoutCore = this.isChanged();
            if (shouldLayoutCore) {
                // Order matters: ends are adjusted first, then the core layouter routes with
                // unplaced edges hidden, then helper bends move onto their partner edges and
                // helper items are removed, and only then are bends straightened.
                adjustEdgeEnds(graph, mapping);
                this.layoutCore(graph, mapping);
                assignPorts(graph, mapping);
                (new EdgeBendStraightener()).doLayout(graph);
                LabelMapping.release(mapping);
                return;
            }
            // Direct path: each recorded port is applied to its edge end, and ends with no port
            // keep the point the delegate gave them.
            for (final EdgeCursor ec2 = graph.getEdgeCursor(); ec2.valid(); ec2.next()) {
                final Edge edge2 = ec2.edge();
                final Port sourcePort = mapping.getSourcePort(edge2);
                if (sourcePort != null) {
                    applyBendTarget(edge2, edge2.source(), sourcePort, graph, true);
                }
                final Port targetPort = mapping.getTargetPort(edge2);
                if (targetPort != null) {
                    applyBendTarget(edge2, edge2.target(), targetPort, graph, false);
                }
            }
            LabelMapping.release(mapping);
        } else {
            doLayoutDelegate(graph);
        }
    }

    // Edges that share a port id at a node get one common port.
    private void applyBundledEdges(final AbstractGraphLayout graph, final LabelMapping mapping, final HashMap edgeGroups) {
        // For each bundle with two or more edges, one port is picked and written to every edge in
        // it; bundles of one edge keep their own port.
        if (edgeGroups != null && !edgeGroups.isEmpty()) {
            for (final NodeCursor nc = graph.getNodeCursor(); nc.valid(); nc.next()) {
                final Node2 node = nc.node();
                final DataMap bundles = (DataMap) edgeGroups.get(node);
                if (bundles != null) {
                    for (final Object key : DataMap.mapOf(bundles).keySet()) {
                        final EdgeGroup group = (EdgeGroup) DataMap.mapOf(bundles).get(key);
                        if (group.size() > 1) {
                            Edge sample = group.firstEdge();
                            Port bendTarget = null;
                            for (final EdgeCursor ec = group.cursor(); ec.valid(); ec.next()) {
                                final Edge edge = ec.edge();
                                final boolean reference = edge.source() == node;
                                final Port offset = reference ? mapping.getSourcePort(edge) : mapping.getTargetPort(edge);
                                // Keeps the first non-null port, but an absolute port replaces it
                                // and stops the scan. Example: ports null, relative, absolute take
                                // the relative port at the second edge, then the absolute one at
                                // the third. If every port is null, sample ends as the last edge.
                                if (bendTarget == null || (offset != null && offset.isAbsolute())) {
                                    sample = edge;
                                    bendTarget = offset;
                                }
                                if (bendTarget != null && bendTarget.isAbsolute()) {
                                    break;
                                }
                            }
                            // No edge had a port, so the port is anchored at the sample's current
                            // end point. Its side comes from where the sample's path crosses the
                            // node border.
                            if (bendTarget == null) {
                                final Point2D2 e1 = sample.source() == node ?
                                        graph.getSourcePoint(sample) : graph.getTargetPoint(sample);
                                final Point2D2 e2 = findPortPoint(
                                        sample, graph, sample.source() == node);
                                final int side = sideOfPoint(
                                        graph.getNodeRect(node), e2);
                                bendTarget = Port.of(e1.x(), e1.y(), side);
                            } else if (!bendTarget.isAbsolute()) {
                                final Point2D2 e1 = sample.source() == node ?
                                        graph.getSourcePoint(sample) : graph.getTargetPoint(sample);
                                bendTarget = Port.of(e1.x(), e1.y(), bendTarget.getSide());
                            }
                            // Every edge of the bundle gets the same Port object at its end at
                            // this node.
                            for (final EdgeCursor ec2 = group.cursor(); ec2.valid(); ec2.next()) {
                                final Edge edge2 = ec2.edge();
                                final boolean source = edge2.source() == node;
                                if (source) {
                                    mapping.setSourcePort(edge2, bendTarget);
                                } else {
                                    mapping.setTargetPort(edge2, bendTarget);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds node -> DataMap -> port id -> EdgeGroup, so grouping is per node: equal ids at
     * different nodes never merge.
     */
    private void collectEdgeGroup(final Node2 node, final Edge edge, final HashMap edgeGroups, final NodeMap portIds) {
        if (portIds != null) {
            final Object portId = portIds.get(edge);
            if (portId != null) {
                // The DataMap and EdgeGroup are created on first use, so a node gets entries only
                // for ids that actually occur at it.
                if (!edgeGroups.containsKey(node)) {
                    edgeGroups.put(node, new DataMap());
                }
                final Map nodeGroups = DataMap.mapOf((DataMap) edgeGroups.get(node));
                if (!nodeGroups.containsKey(portId)) {
                    nodeGroups.put(portId, new EdgeGroup());
                }
                ((EdgeGroup) nodeGroups.get(portId)).add(edge);
            }
        }
    }

    private static void adjustEdgeEnds(final AbstractGraphLayout graph, final LabelMapping mapping) {
        // Only nodes for which LabelMapping returns a label node are processed; their edges'
        // label-side ends are placed from a routed point.
        for (final NodeCursor nc = new NodeCollection(graph.getNodeCursor()).cursor(); nc.valid(); nc.next()) {
            final Node2 node = nc.node();
            final Node2 labelNode = LabelMapping.labelNodeOf(mapping, node, graph);
            if (labelNode != null) {
                final NodeLayout nodeBox = graph.getNodeLayout(labelNode);
                for (final EdgeCursor eec = new EdgeGroup(node.edgeCursor()).cursor(); eec.valid(); eec.next()) {
                    final Edge edge = eec.edge();
                    // Loops, and edges whose end node rectangles overlap, are dropped from the
                    // mapping rather than routed.
                    if (edge.isLoop() || DoubleRect.intersects(graph.getNodeRect(edge.source()), graph.getNodeRect(edge.target()))) {
                        mapping.discardEdge(edge);
                    } else {
                        final EdgeBends edgeBox = graph.getEdgeLayout(edge);
                        NodeLayout targetBox;
                        PointList bends;
                        // Source end of a labelled edge not yet placed: route from this node's
                        // label box to the target bounds and use the first route point.
                        if (node.equals(edge.source()) && mapping.hasLabel(edge) && !mapping.isPlaced(edge)) {
                            targetBox = graph.getNodeBounds(edge.target());
                            bends = BusRouteGeometry.computeRoute(edgeBox, nodeBox, targetBox);
                            final Point2D2 startPoint = bends.size() > 0 ? bends.first() : null;
                            // An empty route discards the edge and still marks it placed, so the
                            // other branch cannot try it again.
                            if (startPoint == null) {
                                mapping.discardEdge(edge);
                                mapping.placeEdge(edge);
                            } else {
                                final Point2D2 labelPos = LabelMapping.adjustPoint(
                                        mapping, graph, startPoint);
                                LabelMapping.applyLabel(
                                        mapping, edge, node, labelPos, graph);
                            }
                        } else if (edge.target().equals(node) && mapping.hasTargetLabel(edge) && !mapping.isPlaced(edge)) {
                            targetBox = graph.getNodeBounds(edge.source());
                            bends = BusRouteGeometry.computeRoute(edgeBox, targetBox, nodeBox);
                            final Point2D2 endPoint = bends.size() > 0 ? bends.last() : null;
                            if (endPoint == null) {
                                mapping.discardEdge(edge);
                                mapping.placeEdge(edge);
                            } else {
                                final Point2D2 labelPos = LabelMapping.adjustPoint(
                                        mapping, graph, endPoint);
                                LabelMapping.applyLabel(
                                        mapping, edge, node, labelPos, graph);
                            }
                        }
                    }
                }
            }
        }
    }

    private void layoutCore(final AbstractGraphLayout graph, final LabelMapping mapping) {
        final Keys core = this.getCoreLayouter();
        // Without a core layouter the graph is left as the earlier steps made it, including
        // unplaced edges.
        if (core == null) {
            return;
        }
        final GraphHider hide = new GraphHider(graph);
        // The core layouter sees only edges the mapping marks as placed; all others are hidden
        // until restore.
        for (final EdgeCursor ec = graph.getEdgeCursor(); ec.valid(); ec.next()) {
            final Edge edge = ec.edge();
            if (!mapping.isPlaced(edge)) {
                hide.hide(edge);
            }
        }
        NodeMap backUserData = null;
        final Object thisUserData = this.getUserData();
        // The provider under the user data key is replaced for the core run and put back
        // afterwards, or removed if there was none before.
        if (thisUserData != null) {
            backUserData = graph.getDataProvider(thisUserData);
            graph.setProperty(thisUserData, mapping.getUserData());
        }
        core.doLayout(graph);
        if (backUserData != null) {
            graph.setProperty(thisUserData, backUserData);
        } else {
            graph.removeProperty(thisUserData);
        }
        // Restored only after the core run, so the hidden edges return with their previous layout.
        hide.restore();
    }

    private static void assignPorts(final AbstractGraphLayout graph, final LabelMapping mapping) {
        // For each helper edge in the mapping, its bends are spliced into its partner edge at the
        // end the record names, and the partner's end point is reset.
        for (final EdgeCursor ec = mapping.getEdgeCollection().cursor(); ec.valid(); ec.next()) {
            final Edge edge = ec.edge();
            final EdgeRecord record = mapping.getRecord(edge);
            // Reversed records splice at the partner's source end; others splice at its target
            // end.
            final boolean reverse = EdgeRecord.isReversed(record);
            final Edge other = EdgeRecord.otherEdge(record);
            final ItemList otherBends = graph.getEdgeBends(other);
            final ItemList bends = graph.getEdgeBends(edge);
            final int side = LabelMapping.spacingOf(
                    mapping, graph, edge, reverse);
            final Point2D2 sourceOffset = (Point2D2) LabelMapping.sourceOffsets(mapping).get(edge);
            final Point2D2 targetOffset = (Point2D2) LabelMapping.targetOffsets(mapping).get(edge);
            final Point2D2 sourceBend = sourceOffset != null ? sourceOffset : graph.getAbsoluteTargetPoint(edge);
            final Point2D2 targetBend = targetOffset != null ? targetOffset : graph.getAbsoluteSourcePoint(edge);
            if (reverse) {
                // Partner bends lying inside the mapped node are dropped first, so the spliced
                // route does not double back through it.
                otherBends.removeAll(bendsOf(graph, other, other.source(), mapping));
                spreadEdgeSegments(sourceBend, otherBends, bends, graph.getAbsoluteSourcePoint(other), side, true);
                // Reversing and then inserting each point at index 0 prepends the bends in their
                // original order. Example: [a,b,c] becomes [c,b,a], and the inserts give a,b,c in
                // front of the partner's bends.
                bends.reverse();
                for (final Iterator it = bends.iterator(); it.hasNext(); ) {
                    otherBends.add(0, (Point2D2) it.next());
                }
                graph.setEdgeBendsFrom(other, otherBends);
                graph.setAbsoluteSourcePoint(other, targetBend);
            } else {
                otherBends.removeAll(bendsOf(graph, other, other.target(), mapping));
                spreadEdgeSegments(targetBend, otherBends, bends, graph.getAbsoluteTargetPoint(other), side, false);
                // Target-end splice: the helper's bends go after the partner's remaining bends.
                otherBends.addAll(bends);
                graph.setEdgeBendsFrom(other, otherBends);
                graph.setAbsoluteTargetPoint(other, sourceBend);
            }
            // The helper edge leaves the graph once its bends are moved onto the other edge.
            graph.removeEdge(edge);
        }
        // The frame nodes leave the graph too, with any helper edge still at them.
        for (final NodeCursor nc = mapping.getNodeCollection().cursor(); nc.valid(); nc.next()) {
            final Node2 node = nc.node();
            // Removing the frame nodes after the edge loop also removes any edge still attached to
            // them.
            graph.removeNode(node);
        }
    }

    private static Point2D2 portPoint(final Edge edge, final AbstractGraphLayout graph, final boolean source) {
        // Returns the edge's source or target point as getSourcePoint and getTargetPoint give it,
        // not the absolute one.
        return source ? graph.getSourcePoint(edge) : graph.getTargetPoint(edge);
    }

    private static void spreadEdgeSegments(final Point2D2 coreBend, final ItemList oldPath, final ItemList newPath, final Point2D2 nodeSide, final int side, final boolean source) {
        // With no core route, coreBend alone is added at the end of the old path, or at its front
        // for a source end.
        if (newPath.isEmpty()) {
            if (source) {
                oldPath.add(0, coreBend);
            } else {
                oldPath.add(coreBend);
            }
        } else {
            // For a source end both lists are reversed so that the end-based logic below applies,
            // and they are reversed back at the end.
            if (source) {
                oldPath.reverse();
                newPath.reverse();
            }
            // Trims newPath so it begins at the point where it passes coreBend, as insertBendPoint
            // describes.
            insertBendPoint(coreBend, newPath, side);
            final Point2D2 interesting = (Point2D2) newPath.first();
            final Point2D2 lastpoint = oldPath.isEmpty() ? coreBend : (Point2D2) oldPath.last();
            // Only when the core route's first point lies past coreBend on the given side are
            // points merged; otherwise coreBend is simply appended.
            if (isBeyond(interesting, coreBend, side)) {
                // If coreBend, the first new point and the last old point already share the
                // coordinate the side fixes, nothing is added or removed.
                if (!isAligned(coreBend, interesting, lastpoint, side)) {
                    final ArrayList toRemove = new ArrayList();
                    final ArrayList toAdd = new ArrayList();
                    if (oldPath.isEmpty()) {
                        newPath.remove(interesting);
                        // With no old bends, the first new point is replaced by its projection
                        // onto the line from the last point toward the node side point.
                        toAdd.add(intersectionPoint(interesting, lastpoint, nodeSide, side));
                    } else {
                        Point2D2 oldPoint = null;
                        // The first old point is kept as the segment start if it lies before the
                        // new point, else the node side point is used; later points before it are
                        // removed, and a point behind it yields an intersection.
                        for (final Point2D2 newPoint : (Iterable<Point2D2>) oldPath) {
                            if (oldPoint == null) {
                                oldPoint = isBefore(newPoint, interesting, side) ? newPoint : nodeSide;
                            } else if (isBefore(newPoint, interesting, side)) {
                                toRemove.add(oldPoint);
                            } else if (isBehind(newPoint, interesting, side)) {
                                newPath.remove(interesting);
                                toAdd.add(intersectionPoint(interesting, oldPoint, newPoint, side));
                            }
                        }
                    }
                    // Changes are collected first and applied after the loop, so oldPath is not
                    // modified while it is iterated.
                    for (final Object pt : toAdd) {
                        oldPath.add((Point2D2) pt);
                    }
                    for (final Object pt : toRemove) {
                        oldPath.remove((Point2D2) pt);
                    }
                }
            } else {
                oldPath.add(coreBend);
            }
            if (source) {
                oldPath.reverse();
                newPath.reverse();
            }
        }
    }

    private static boolean isBeyond(final Point2D2 newInteresting, final Point2D2 coreBend, final int side) {
        // For side 1, true when the interesting point's y is greater than coreBend's; each side
        // compares along its own axis.
        return (side == 1 && coreBend.y() < newInteresting.y()) ||
                (side == 2 && coreBend.y() > newInteresting.y()) ||
                (side == 4 && coreBend.x() > newInteresting.x()) ||
                (side == 8 && coreBend.x() < newInteresting.x());
    }

    private static boolean isAligned(final Point2D2 coreBend, final Point2D2 newInteresting, final Point2D2 lastpoint, final int side) {
        // Uses exact double equality, so points off by rounding error count as not aligned.
        return ((side == 1 || side == 2) && newInteresting.x() == lastpoint.x() && lastpoint.x() == coreBend.x()) || ((side == 4 || side == 8) && newInteresting.y() == lastpoint.y() && lastpoint.y() == coreBend.y());
    }

    private static boolean isBefore(final Point2D2 pt1, final Point2D2 pt2, final int side) {
        // Strict comparisons, so a point equal to pt2 on the side's axis is neither before nor
        // behind it.
        return (side == 1 && pt1.y() < pt2.y()) ||
                (side == 2 && pt1.y() > pt2.y()) ||
                (side == 4 && pt1.x() < pt2.x()) ||
                (side == 8 && pt1.x() > pt2.x());
    }

    private static boolean isBehind(final Point2D2 pt1, final Point2D2 pt2, final int side) {
        return (side == 1 && pt1.y() > pt2.y()) ||
                (side == 2 && pt1.y() < pt2.y()) ||
                (side == 4 && pt1.x() > pt2.x()) ||
                (side == 8 && pt1.x() < pt2.x());
    }

    // Point on the line through predecessor and successor that lines up with coreBend.
    private static Point2D2 intersectionPoint(final Point2D2 coreBend, final Point2D2 predecessor, final Point2D2 successor, final int side) {
        // For sides 4 and 8 (and any code other than 1 or 2) the result keeps coreBend's x and
        // takes y on the line. Example: predecessor (0,0), successor (10,20), coreBend x 5 gives m
        // 2 and point (5,10).
        if (side != 1 && side != 2) {
            if (successor.y() != predecessor.y()) {
                final double m = (successor.y() - predecessor.y()) / (successor.x() - predecessor.x());
                final double y = predecessor.y + m * coreBend.x - m * predecessor.x;
                return new Point2D2(coreBend.x, y);
            }
            // A horizontal line gives the successor's y directly.
            return new Point2D2(coreBend.x, successor.y());
        }
        // For sides 1 and 2 the result keeps coreBend's y and solves for x. Example: predecessor
        // (0,0), successor (10,20), coreBend y 10 gives m 2 and x (10-0+0)/2 = 5.
        if (successor.x() != predecessor.x()) {
            final double m = (successor.y() - predecessor.y()) / (successor.x() - predecessor.x());
            final double x = (coreBend.y - predecessor.y + m * predecessor.x) / m;
            return new Point2D2(x, coreBend.y);
        }
        return new Point2D2(successor.x(), coreBend.y);
    }

    private static void insertBendPoint(final Point2D2 coreBend, final ItemList path, final int side) {
        // Scans the path for the first point past coreBend on the side's axis, removes every point
        // after it, and puts coreBend's projection onto that point at the front.
        boolean insert = false;
        Point2D2 newInteresting = null;
        final ItemList toBeRemoved = new ItemList();
        for (PointCursor pc = path.firstCell(); pc != null; pc = pc.next()) {
            final Point2D2 pt = (Point2D2) pc.current();
            if (insert) {
                toBeRemoved.add(pt);
            } else if ((side == 1 && pt.y() > coreBend.y()) ||
                    (side == 2 && pt.y() < coreBend.y())) {
                insert = true;
                // Sides 1 and 2: the new point takes coreBend's x and the triggering point's y.
                // Example: side 1, coreBend (5,0), path (3,-2),(3,4),(8,4) triggers at (3,4),
                // drops (8,4) and yields (5,4),(3,-2),(3,4).
                newInteresting = new Point2D2(coreBend.x, pt.y);
            } else if ((side == 8 && pt.x() > coreBend.x()) ||
                    (side == 4 && pt.x() < coreBend.x())) {
                insert = true;
                newInteresting = new Point2D2(pt.x, coreBend.y);
            }
        }
        // If no point passes coreBend, the path is left unchanged.
        if (insert) {
            for (final Point2D2 pt2 : (Iterable<Point2D2>) toBeRemoved) {
                path.remove(pt2);
            }
            path.add(0, newInteresting);
        }
    }

    // Bends of the edge that lie inside the node mapped to the given node.
    private static List bendsOf(final AbstractGraphLayout graph, final Edge edge, final Node2 node, final LabelMapping mapping) {
        // The rectangle comes from the node the mapping maps to the given node, not from the given
        // node itself.
        final ArrayList alist = new ArrayList();
        final DoubleRect nodeRect = graph.getNodeRect(mapping.getNode(node));
        for (final Point2D2 bend : (Iterable<Point2D2>) graph.getEdgeBends(edge)) {
            if (nodeRect.contains(bend)) {
                alist.add(bend);
            }
        }
        return alist;
    }

    private static double distanceOf(final AbstractGraphLayout graph, final Node2 source, final Node2 target) {
        // Half the rectangle distance divided by the square root of 2; a distance of 10 gives
        // about 3.54.
        return graph.getNodeRect(source).distanceTo(graph.getNodeRect(target)) * 0.5 / EdgeLayouter.SQRT2;
    }

    private static Port computeBendOffset(final FixableFlag port, final AbstractGraphLayout graph, final Edge edge, final boolean source, final LabelMapping mapping) {
        // No port yields null, which callers treat as no port for that end.
        if (port == null) {
            return null;
        }
        // A fixed port becomes absolute at the recorded offset for that end, or else at the
        // current end point, with the port's value as the side.
        if (port.isFixed()) {
            final EdgeMap edgeMap = source ? LabelMapping.sourceOffsets(mapping) : LabelMapping.targetOffsets(mapping);
            Point2D2 point;
            if (edgeMap.get(edge) != null) {
                point = (Point2D2) edgeMap.get(edge);
                return Port.of(point.x(), point.y(), port.getValue());
            }
            point = (source ? graph.getSourcePoint(edge) : graph.getTargetPoint(edge));
            return Port.of(point.x(), point.y(), port.getValue());
        } else {
            return Port.of(port);
        }
    }

    private EdgeGroup sortEdgesAt(final Node2 node, final AbstractGraphLayout graph) {
        // Each edge is keyed by where its path crosses the node border, falling back to its
        // absolute end point when there is no crossing.
        final EdgeMap edgeAngles = Maps.createEdgeMap();
        for (final EdgeCursor ec = node.edgeCursor(); ec.valid(); ec.next()) {
            Point2D2 point;
            final Edge edge = ec.edge();
            final boolean sourceend = edge.source() == node;
            point = findPortPoint(edge, graph, sourceend);
            if (point == null) {
                point = (edge.source() == node ? graph.getAbsoluteSourcePoint(edge) : graph.getAbsoluteTargetPoint(edge));
            }
            edgeAngles.put(edge, point);
        }
        final Node2 node2 = node;
        // The edges are iterated a second time to build the group that is sorted, so the map above
        // covers every edge in it.
        final EdgeGroup eg = new EdgeGroup(node2.edgeCursor());
        eg.sort(new EdgeOrderComparator(graph.getNodeRect(node), edgeAngles));
        return eg;
    }

    // First point where the edge path crosses the slightly enlarged border of its end node.
    private static Point2D2 findPortPoint(final Edge edge, final AbstractGraphLayout graph, final boolean source) {
        // The path is oriented away from the node end, so the first crossing found is the one
        // closest to that end.
        final PointList path = source ? graph.getEdgePathWithEnds(edge) : graph.getEdgePathWithEnds(edge).reverseCopy();
        final DoubleRect bounds = nodeBounds(graph, source ? edge.source() : edge.target());
        final Point2D2 topLeft = new Point2D2(bounds.x(), bounds.y());
        final Point2D2 topRight = new Point2D2(bounds.x() + bounds.width(), bounds.y());
        final Point2D2 bottomRight = new Point2D2(bounds.x() + bounds.width(), bounds.y() + bounds.height());
        final Point2D2 bottomLeft = new Point2D2(bounds.x(), bounds.y() + bounds.height());
        for (final app.geom.SegmentCursor pit = path.segments(); pit.ok(); pit.next()) {
            final PathSegment segment2 = pit.segment();
            // Borders are tried top, right, bottom, left, so a segment through a corner reports
            // the first border in that order.
            if (segment2.intersects(bounds)) {
                Point2D2 point = intersectSegments(segment2, new PathSegment(topLeft, topRight));
                if (point != null) {
                    return point;
                }
                point = intersectSegments(segment2, new PathSegment(topRight, bottomRight));
                if (point != null) {
                    return point;
                }
                point = intersectSegments(segment2, new PathSegment(bottomRight, bottomLeft));
                if (point != null) {
                    return point;
                }
                point = intersectSegments(segment2, new PathSegment(bottomLeft, topLeft));
                if (point != null) {
                    return point;
                }
            }
        }
        // Null when no segment of the path touches the enlarged node bounds.
        return null;
    }

    private static Point2D2 intersectSegments(final PathSegment segment1, final PathSegment segment2) {
        // A segment end already lying on the border is returned before any crossing is computed,
        // which catches paths that end exactly on it.
        Point2D2 pt = segment1.start();
        if (segment2.contains(pt)) {
            return pt;
        }
        pt = segment1.end();
        if (segment2.contains(pt)) {
            return pt;
        }
        return PathSegment.intersect(segment1, segment2);
    }

    private static DoubleRect nodeBounds(final AbstractGraphLayout graph, final Node2 node) {
        final NodeLayout bounds = graph.getNodeBounds(node);
        // Grown by 0.001 on every side, so end points lying exactly on the border count as
        // touching it.
        return new DoubleRect(bounds.getX() - 0.001, bounds.getY() - 0.001, bounds.getWidth() + 0.002, bounds.getHeight() + 0.002);
    }

    // Side codes: 1 top, 2 bottom, 8 left, 4 right.
    private static int sideOfPoint(final DoubleRect nodeRect, final Point2D2 point) {
        // Checked in the order top, bottom, left; any point within 0.001 of none of these, even an
        // interior one, is reported as right. Example: y 0, height 10, point y 10.0005 gives 2.
        if (Math.abs(nodeRect.y() - point.y()) < 0.001) {
            return 1;
        }
        if (Math.abs(nodeRect.y() + nodeRect.height() - point.y()) < 0.001) {
            return 2;
        }
        if (Math.abs(nodeRect.x() - point.x()) < 0.001) {
            return 8;
        } else {
            return 4;
        }
    }

    private static Port computeBendTarget(final Edge edge, final AbstractGraphLayout graph, final LabelCandidateSelector info, final boolean source, final LabelMapping mapping) {
        // Port selection is left entirely to the node's LabelCandidateSelector.
        return LabelCandidateSelector.choose(info, edge, source, graph, mapping);
    }

    private static void applyBendTarget(final Edge edge, final Node2 node, final Port port, final AbstractGraphLayout graph, final boolean source) {
        // A null port leaves the end point untouched.
        if (port == null) {
            return;
        }
        final Bounds nodeBox = graph.getSize(node);
        Point2D2 p = portPoint(edge, graph, source);
        // An absolute port is used as is; a side port keeps one coordinate of the current point
        // and sets the other to half the node size with a sign, e.g. side 1 on a node 40 high sets
        // y to -20.
        if (port.isAbsolute()) {
            p = new Point2D2(port.getX(), port.getY());
        } else if (port.hasSide(1)) {
            p = new Point2D2(p.x(), -nodeBox.getHeight() * 0.5);
        } else if (port.hasSide(2)) {
            p = new Point2D2(p.x(), nodeBox.getHeight() * 0.5);
        } else if (port.hasSide(8)) {
            p = new Point2D2(-nodeBox.getWidth() * 0.5, p.y());
        } else if (port.hasSide(4)) {
            p = new Point2D2(nodeBox.getWidth() * 0.5, p.y());
        }
        if (source) {
            graph.setSourcePoint(edge, p);
        } else {
            graph.setTargetPoint(edge, p);
        }
    }

    /**
     * The layouter that routes the rerouted edge ends when isChanged is set, by default a
     * CompositeLayouter.
     */
    public Keys getCoreLayouter() {
        return this.coreLayouter;
    }

    public void setCoreLayouter(final Keys coreLayouter) {
        // A null layouter makes layoutCore skip the core step.
        this.coreLayouter = coreLayouter;
    }

    /**
     * The key under which the edges to reroute are registered while the core layouter runs, by
     * default CompositeLayouter.DEFAULT_USER_DATA, the key the core layouter reads its edge
     * selection from.
     */
    public Object getUserData() {
        return this.userData;
    }

    public void setUserData(final Object userData) {
        this.userData = userData;
    }

    public boolean isChanged() {
        // Read by doLayout after bundling to choose between rerouting through the core layouter
        // and writing ports directly.
        return this.changed;
    }

    public void setChanged(final boolean changed) {
        this.changed = changed;
    }

    private static LabelCandidateSelector createBendInfo(final NodeMap constraints, final Node2 node) {
        // A node without PortCandidates gets a default selector.
        if (constraints != null) {
            final PortCandidates constraint = (PortCandidates) constraints.get(node);
            if (constraint != null) {
                return new LabelCandidateSelector(constraint.getCandidate(), null);
            }
        }
        return new LabelCandidateSelector();
    }

    /**
     * Package-level access to sideOfPoint for other classes in this package.
     */
    static int sideOf(final DoubleRect nodeRect, final Point2D2 point) {
        return sideOfPoint(nodeRect, point);
    }

    /**
     * Package-level access to portPoint.
     */
    static Point2D2 portPointOf(final Edge edge, final AbstractGraphLayout graph, final boolean source) {
        return portPoint(edge, graph, source);
    }

    /**
     * Package-level access to computeBendOffset.
     */
    static Port bendOffsetOf(final FixableFlag port, final AbstractGraphLayout graph, final Edge edge, final boolean source, final LabelMapping mapping) {
        return computeBendOffset(port, graph, edge, source, mapping);
    }

    /**
     * Package-level access to distanceOf.
     */
    static double distanceBetween(final AbstractGraphLayout graph, final Node2 source, final Node2 target) {
        return distanceOf(graph, source, target);
    }

    /**
     * Package-level access to applyBendTarget.
     */
    static void applyBendTargetTo(final Edge edge, final Node2 node, final Port port, final AbstractGraphLayout graph, final boolean source) {
        applyBendTarget(edge, node, port, graph, source);
    }

    static {
        // Computed once when the class is loaded.
        SQRT2 = Math.sqrt(2.0);
    }
}
