/*
 * Checks edge paths and edge labels after a layout run and marks the edges that cannot stay as
 * they are. placeLabels builds one candidate segment per path segment of every edge and one box
 * per edge label, adds node and node label obstacles, sweeps them all for overlaps and sets each
 * blocking edge's record to affected. The per-edge records from createLabel carry the flags every
 * helper reads and writes: affected, routes, route bends, route indices, routed and fixed.
 * candidatesByNode is rebuilt by assignCandidates whenever an end is adjusted, so any stored
 * candidate index must be matched again afterwards. The work after the sweep relies on its order:
 * constraints, fixOverlaps, resolveGroups, prepareLabels, hideUnplaced, then the selection
 * refresh. All results stay until reset is called.
 */
package app.graph.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.algo.GraphConnectivity;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Group;
import app.graph.IntMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.Bounds;
import app.geom.Geometry;
import app.geom.GeometryUtil;
import app.geom.OverlapSweep;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.geom.PointList;
import app.geom.SegmentCursor;
import app.geom.Vector2;
import app.layout.AbstractGraphLayout;
import app.layout.BlockRecord;
import app.layout.NodeLayout;
import app.layout.EdgeBends;
import app.layout.ItemKey;
import app.layout.Keys;
import app.layout.NodeLabelLayout;
import app.layout.PortConstraintKeys;
import layout.group.GroupingDataKeys;
import app.util.Maps;
import app.util.NodePair;
import app.route.connector.RouterState;

public abstract class AbstractLabelPlacer {
    /**
     * 3π/4 in radians, one of the turn angles checkSegments accepts between consecutive segments,
     * next to π/2 and π.
     */
    private static final double THREE_QUARTER_PI = 2.356194490192345;

    /**
     * Key of the per-edge scope map; only a map that is also a Group is used, otherwise
     * markVisited and applyFinalPositions write nothing.
     */
    private static final Object SCOPE_INFO_KEY = "AUTO_SCOPE_INFO_DPKEY";

    /**
     * Label states that adjustLabel and hideUnplaced branch on; the base getLabelState reports
     * every edge as free.
     */
    final static int STATUS_FREE = 0;

    final static int STATUS_FIXED = 1;

    final static int STATUS_HIDDEN = 2;

    /**
     * Fraction of a grid step still counted as on the grid in isAlignedX and isAlignedY, and twice
     * this is trimmed from box width and height in the polygon overlap test.
     */
    protected double tolerance = 1e-06;

    /**
     * When set, node labels are not added as obstacles to the overlap sweep in placeLabels.
     */
    protected boolean noCandidates;

    /**
     * When set, edge labels are not turned into label records, and needsPlacement is false unless
     * forced is on.
     */
    protected boolean skipPlacement;

    /**
     * Makes adjustLabel return at once, so ends and segment shapes are not adjusted; the grid
     * check in adjustSegments still runs.
     */
    protected boolean disabled;

    /**
     * Passed to adjustAlongEdge; only when it is set are non-axis-parallel end segments handed to
     * shiftCandidate.
     */
    protected boolean allowFlip;

    /**
     * When set, a blocked label is marked routed rather than forcing the segment it hits, and
     * repositionLabels marks labels on the adjusted end routed instead of re-resolving them.
     */
    protected boolean forced;

    /**
     * Set whenever a label is marked routed because of forced; only reset clears it.
     */
    protected boolean changed;

    /**
     * Grid origin; together with scale it defines the rows and columns that adjustSegments checks
     * segment starts against. A scale of zero or less turns that check off.
     */
    protected Point2D2 origin;

    protected double scale;

    /**
     * Candidate segments of each edge, indexed by Edge.index() and kept in path order. Label route
     * indices point into these arrays, so they must be recomputed with closestCandidate after
     * assignCandidates replaces them.
     */
    private RouteSegment[][] candidatesByNode;

    /**
     * Per-edge records made by createLabel, stored in a map from the layout's createLabelMap and
     * handed back to the layout in reset.
     */
    private EdgeMap labelInfos;

    /**
     * Accessor asked canPlace, canShift and canAdjust; a new one is built at the start of every
     * placeLabels run.
     */
    private ElementAccessor labelPlacer;

    /**
     * When the scope map is a Group, this field and dataAttr hold the same object: dataAttr is
     * used for reads and dataStore for writes in getLabelData.
     */
    private Group dataStore;

    private NodeMap dataAttr;

    /**
     * Source port group, target port group, source port id and target port id maps, read by
     * areLinked. Any of them may be null.
     */
    private NodeMap leftNeighbors;

    private NodeMap rightNeighbors;

    private NodeMap topNeighbors;

    private NodeMap bottomNeighbors;

    /**
     * Shared slack of 0.51 units: tolerance of the axis-parallel tests, amount trimmed from label
     * boxes, negative margin in the label-against-segment test, and the part of the padding that
     * does not widen node obstacles.
     */
    protected static final double MAX_OVERLAP_RATIO = 0.51;

    /**
     * Tolerance for parallel directions and for the 45-degree and zero-length tests in
     * checkSegments.
     */
    private static final double EPSILON = 0.01;

    private static final int MIN_SEGMENT_LENGTH = 30;

    private static final double TWO_PI = 6.283185307179586;

    private static final double PI = 3.141592653589793;

    private static final double HALF_PI = 1.5707963267948966;

    /**
     * Null before the first run and after reset, so callers outside a run must handle a missing
     * record.
     */
    protected AbstractBundler getLabel(Edge e) {
        if (labelInfos != null) {
            return (AbstractBundler) labelInfos.get(e);
        } else {
            return null;
        }
    }

    /**
     * The records of the last run by edge, until reset.
     */
    EdgeMap getLabels() {
        return labelInfos;
    }

    /**
     * Hook for subclasses; with this default every edge takes the free branch of adjustLabel and
     * hideUnplaced never acts.
     */
    protected int getLabelState(Edge e) {
        return STATUS_FREE;
    }

    /**
     * Returns null when isApplicable refuses; otherwise returns a map flagging the selected edges
     * whose record ends up affected or carrying routes. selection must answer getBool for every
     * edge, because the final loop queries it for each edge. The abort flag is read once here, and
     * each loop stops when it was nonzero.
     */
    public NodeMap placeLabels(AbstractGraphLayout al, Keys keys, NodeMap selection) {
        int abort = RouterState.abort;
        if (!isApplicable(al, keys, selection)) {
            return null;
        }
        // One slot per edge index; assignCandidates fills the slot of each edge visited in the
        // loop below.
        candidatesByNode = new RouteSegment[al.edgeCount()][];
        labelPlacer = new ElementAccessor(al, this);
        labelInfos = al.createLabelMap();
        // The scope map is only used when it also supports set through Group; any other map type
        // disables the scope data for this run.
        NodeMap scopeInfo = al.getMap(SCOPE_INFO_KEY);
        if (scopeInfo instanceof Group) {
            dataAttr = scopeInfo;
            dataStore = (Group) scopeInfo;
        } else {
            dataAttr = null;
            dataStore = null;
        }
        // Everything that takes part in the overlap sweep: label records, candidate segments of
        // unaffected edges, node obstacles and node label boxes.
        ItemList positions = new ItemList();
        // The sweep runs only when there is something to test against and at least one unaffected
        // edge has added its candidates.
        boolean shouldProcess = false;
        boolean hasConflicts = false;
        TileConstraints constrs = new TileConstraints(al);
        EdgeCursor ec = al.edges();
        while (ec.valid()) {
            Edge e = ec.current();
            if (abort != 0) {
                break;
            }
            AbstractBundler info = getLabel(e);
            // Records survive between runs until reset, so only an edge without a record gets a
            // new one from createLabel.
            if (info == null) {
                info = createLabel(selection, e);
                labelInfos.set(e, info);
            }
            info = getLabel(e);
            // Candidates must exist before label boxes can be matched to their nearest segment
            // further down.
            assignCandidates(al, e);
            if (!skipPlacement) {
                // Each label box is computed from its model and current parameter along the
                // present path; the record goes both into the sweep list and into the edge
                // record's route bends.
                BlockRecord[] rcs = al.getBlockRecords(e);
                if (rcs.length > 0) {
                    EdgeBends bs = al.getEdgeLayout(e);
                    NodeLayout src = al.getNodeBounds(e.source());
                    NodeLayout tgt = al.getNodeBounds(e.target());
                    ArrayList routes = new ArrayList(rcs.length);
                    for (int i = 0; i < rcs.length; i++) {
                        Bounds size = rcs[i].getBounds().getSize();
                        Geometry geom = rcs[i].getBox().createEdgeRoute(size, bs, src, tgt,
                                rcs[i].getModelParameter());
                        RouteInfo newRecord = new RouteInfo(e, rcs[i], geom.getOrigin(), geom, i);
                        positions.add(newRecord);
                        routes.add(newRecord);
                        if (abort != 0) {
                            break;
                        }
                    }
                    info.setRouteBends(routes);
                    hasConflicts = true;
                    // Route index i ties label i to the candidate segment nearest its box;
                    // isBlocked, refreshSelection and repositionLabels read it back.
                    for (int i = 0; i < routes.size(); i++) {
                        RouteInfo r = (RouteInfo) routes.get(i);
                        info.setRouteIndex(i, closestCandidate(r.getGeometry(), candidatesByNode[e.index()]));
                        if (abort != 0) {
                            break;
                        }
                    }
                }
            }
            // Only edges whose record started affected get their ends, shape and grid alignment
            // adjusted; these steps may set the edge affected or touch candidates.
            if (info.isOriginallyAffected()) {
                adjustLabel(al, e, constrs);
                adjustSegments(e, al, constrs);
            }
            // Edges still unaffected offer their segments as obstacles to the labels; affected
            // edges stay out of the sweep.
            if (!info.isAffected()) {
                for (int i = 0; i < candidatesByNode[e.index()].length; i++) {
                    positions.add(candidatesByNode[e.index()][i]);
                    if (abort != 0) {
                        break;
                    }
                }
                shouldProcess = true;
            }
            ec.next();
        }
        // Cached for areLinked, which isBlocked and conflicts reach while the sweep and later
        // steps run.
        leftNeighbors = al.getMap(PortConstraintKeys.SOURCE_GROUP_KEY);
        rightNeighbors = al.getMap(PortConstraintKeys.TARGET_GROUP_KEY);
        topNeighbors = al.getMap(PortConstraintKeys.SOURCE_PORT_ID_KEY);
        bottomNeighbors = al.getMap(PortConstraintKeys.TARGET_PORT_ID_KEY);
        NodeMap isGroupMap = al.getMap(GroupingDataKeys.GROUP_KEY);
        NodeMap insets = al.getMap(ItemKey.NODE_KEY);
        NodeCursor nc = al.nodes();
        while (nc.valid()) {
            Node2 n = nc.current();
            boolean isGroup = isGroupMap != null && isGroupMap.getBool(n);
            double pad;
            // Node obstacles grow only by the part of the padding above 0.51: a padding of 2.0
            // gives 1.49 on each side, a padding of 0.5 gives none. A second box with insets only
            // is kept as well.
            if (getPadding() > MAX_OVERLAP_RATIO) {
                pad = getPadding() - MAX_OVERLAP_RATIO;
            } else {
                pad = 0.0d;
            }
            DoubleRect obs = computeBounds(al, n, insets, pad);
            DoubleRect boxWithInsets = computeBounds(al, n, insets, 0.0d);
            positions.add(new OrderArray(n, obs, boxWithInsets, isGroup));
            hasConflicts = true;
            // Node label boxes become obstacles unless noCandidates is set.
            if (!noCandidates) {
                NodeLayout src = al.getNodeBounds(n);
                NodeLabelLayout[] labels = al.getNodePorts(n);
                for (int i = 0; i < labels.length; i++) {
                    NodeLabelLayout label = labels[i];
                    Geometry labelGeom = label.getModel().getLabelBounds(label.getBounds().getSize(), src,
                            label.getModelParameter());
                    positions.add(new SegmentRef(labelGeom));
                    hasConflicts = true;
                    if (abort != 0) {
                        break;
                    }
                }
            }
            nc.next();
            if (abort != 0) {
                break;
            }
        }
        TileListener tileLst = new TileListener(this);
        if (hasConflicts && shouldProcess) {
            OverlapSweep.detect(positions, tileLst);
        }
        // Each tile is a label record whose list holds the items found overlapping it. A label
        // whose own segment is already locked is skipped, and only the first item that really
        // blocks it is acted on.
        if (!tileLst.getTiles().isEmpty()) {
            Iterator it = tileLst.getTiles().iterator();
            while (it.hasNext()) {
                RouteInfo r = (RouteInfo) it.next();
                ArrayList list = r.getList();
                if (abort != 0) {
                    break;
                }
                if (list != null) {
                    Edge e = r.getEdge();
                    AbstractBundler info = getLabel(e);
                    int index = info.getRouteIndex(r.getIndex());
                    RouteSegment candidate = candidatesByNode[e.index()][index];
                    if (isLocked(candidate)) {
                        continue;
                    }
                    Iterator lit = list.iterator();
                    while (lit.hasNext()) {
                        BoundsProvider s = (BoundsProvider) lit.next();
                        if (!isBlocked(r, s)) {
                            continue;
                        }
                        // With forced on, the label itself is marked routed instead of changing
                        // any path.
                        if (forced) {
                            info.setRouted(r.getIndex(), true);
                            changed = true;
                            break;
                        }
                        // A blocking free segment of another edge is forced, which sets that edge
                        // affected unless its record reports a self loop; a blocking obstacle or
                        // label changes nothing here.
                        if (s instanceof RouteSegment) {
                            forceSegment((RouteSegment) s);
                        }
                        break;
                    }
                    // Clears the overlap list gathered for this label.
                    r.clear();
                }
            }
        }
        // Constraints propagate first; fixOverlaps then turns pending candidates of self-loop
        // edges into routes, and resolveGroups and prepareLabels work on that state before the
        // label flags are settled.
        constrs.propagate(al, this);
        fixOverlaps(al);
        resolveGroups(al);
        prepareLabels(al);
        hideUnplaced(al);
        // refreshSelection copies lock state into each label and then drops the route bends, so
        // later calls to repositionLabels find nothing to move.
        EdgeCursor cursor = al.edges();
        while (cursor.valid()) {
            refreshSelection(cursor.current());
            cursor.next();
            if (abort != 0) {
                break;
            }
        }
        EdgeMap highlighted = Maps.createEdgeMap();
        EdgeCursor c = al.edges();
        while (c.valid()) {
            Edge e = c.current();
            // Stopping here returns a partial map and skips applyFinalPositions.
            if (abort != 0) {
                return highlighted;
            }
            if (selection.getBool(e)) {
                AbstractBundler info = getLabel(e);
                if (info.isAffected() || info.getRoutes() != null) {
                    highlighted.setBool(e, true);
                }
            }
            c.next();
        }
        // Scope data is written last, once the affected flags and routes of all edges are final.
        applyFinalPositions(al);
        return highlighted;
    }

    /**
     * Runs the check like {@link #placeLabels}; the name under which {@link ConstraintApplier}
     * calls it.
     */
    NodeMap collectPending(AbstractGraphLayout al, Keys keys, NodeMap selection) {
        return placeLabels(al, keys, selection);
    }

    /**
     * True while labels are handled, either because placement is not skipped or because forced is
     * on.
     */
    private boolean needsPlacement() {
        return forced || !skipPlacement;
    }

    protected abstract boolean isApplicable(AbstractGraphLayout al,
            Keys keys, NodeMap selection);

    /**
     * Label clearance; only the part above 0.51 widens the node obstacles in placeLabels.
     */
    protected abstract double getPadding();

    /**
     * Called after fixOverlaps and resolveGroups and before hideUnplaced and the selection
     * refresh.
     */
    protected abstract void prepareLabels(AbstractGraphLayout al);

    /**
     * Checked last by areLinked; returning true treats the two edges as linked, so their segments
     * never block each other or their labels.
     */
    protected abstract boolean isConflicting(Edge e1, Edge e2);

    /**
     * Called once for each edge without a record; the flags of the returned record drive every
     * later step.
     */
    protected abstract AbstractBundler createLabel(NodeMap selection, Edge e);

    /**
     * Releases the data of the last run.
     */
    public void reset(AbstractGraphLayout al) {
        // Afterwards getLabel returns null for every edge, and getCandidates must not be called
        // until placeLabels runs again.
        if (labelInfos != null) {
            al.releaseLabelMap(labelInfos);
            labelInfos = null;
        }
        candidatesByNode = null;
        labelPlacer = null;
        changed = false;
    }

    /**
     * Only matters for subclasses that report STATUS_HIDDEN; such an edge is set affected when it
     * is already affected or carries routes.
     */
    private void hideUnplaced(AbstractGraphLayout graph) {
        int abort = RouterState.abort;
        EdgeCursor ec = graph.edges();
        while (ec.valid()) {
            Edge e = ec.current();
            if (getLabelState(e) == STATUS_HIDDEN) {
                AbstractBundler info = getLabel(e);
                if (info.isAffected() || info.getRoutes() != null) {
                    info.setAffected(true);
                }
            }
            ec.next();
            if (abort != 0) {
                break;
            }
        }
    }

    /**
     * Handles the edges of a node that share a port group.
     */
    protected void resolveGroups(AbstractGraphLayout al) {
        // Port group and port id maps of each end are merged first; with neither present at either
        // end there is nothing to group and the method returns.
        int abort = RouterState.abort;
        NodeMap srcs = groupByNodeMap(
                al.getMap(PortConstraintKeys.SOURCE_GROUP_KEY), al
                        .getMap(PortConstraintKeys.SOURCE_PORT_ID_KEY));
        NodeMap tgts = groupByNodeMap(
                al.getMap(PortConstraintKeys.TARGET_GROUP_KEY), al
                        .getMap(PortConstraintKeys.TARGET_PORT_ID_KEY));
        if (srcs == null && tgts == null) {
            return;
        }
        NodeCursor nc = al.nodes();
        while (nc.valid()) {
            // Only groups of two or more edges at this node come back. Edges already affected or
            // carrying routes are set affected and left out, and what remains is resolved when at
            // least two edges are still in it.
            List[] groups = groupByValue(nc.current(), srcs, tgts);
            for (int i = 0; i < groups.length; i++) {
                List group = new ArrayList();
                if (abort != 0) {
                    break;
                }
                Iterator it = groups[i].iterator();
                while (it.hasNext()) {
                    Slot pos = (Slot) it.next();
                    AbstractBundler info = getLabel(pos.key);
                    boolean moved = info.isAffected();
                    if (abort != 0) {
                        break;
                    }
                    if (moved || info.getRoutes() != null) {
                        info.setAffected(true);
                        continue;
                    }
                    group.add(pos);
                }
                if (group.size() > 1) {
                    resolveGroup(al, group);
                }
            }
            nc.next();
            if (abort != 0) {
                return;
            }
        }
    }

    private void resolveGroup(AbstractGraphLayout al, List grp) {
        int abort = RouterState.abort;
        ItemList positions = new ItemList();
        Graph dependencies = new Graph();
        IntMap lookup = dependencies.createIntMap();
        Iterator it = grp.iterator();
        while (it.hasNext()) {
            Slot pos = (Slot) it.next();
            PointList sample = al.getEdgePathWithEnds(pos.key);
            if (abort != 0) {
                break;
            }
            // flag true means the edge leaves this node, so its first segment touches it; false
            // takes the last segment.
            PathSegment s = pos.flag != false ? sample.getSegment(0)
                    : sample.getSegment(sample.segmentCount() - 1);
            AbstractBundler info = getLabel(pos.key);
            // An originally affected edge whose end segment is neither horizontal nor vertical is
            // set affected; every other edge becomes one node of the dependency graph.
            if (info.isOriginallyAffected() && !isHorizontalSpan(s)
                    && !isVerticalSpan(s)) {
                info.setAffected(true);
            } else {
                Node2 n = dependencies.createNode();
                lookup.set(n, pos);
                positions.add(new RouteSegment(pos.key, s, n));
            }
        }
        // The recorder receives the overlaps among these end segments, and the components are then
        // taken from the dependency graph as it leaves it; a single component means no conflict.
        OverlapSweep.detect(positions, new DependencyRecorder(this, dependencies));
        NodeCollection[] groups = GraphConnectivity.connectedComponents(dependencies);
        if (groups.length <= 1) {
            return;
        }
        // The largest component wins, and on a tie the lower index stays: sizes 2, 3, 3 pick index
        // 1. Only originally affected edges in the other components are set affected.
        int dominant = 0;
        for (int i = 1; i < groups.length; i++) {
            if (abort != 0) {
                break;
            }
            if (groups[i].size() > groups[dominant].size()) {
                dominant = i;
            }
        }
        for (int i = 0; i < groups.length; i++) {
            if (i != dominant) {
                NodeCursor nc = groups[i].cursor();
                while (nc.valid()) {
                    Slot pos = (Slot) lookup.get(nc.current());
                    boolean moved = getLabel(pos.key).isOriginallyAffected();
                    if (abort != 0) {
                        break;
                    }
                    if (moved) {
                        getLabel(pos.key).setAffected(true);
                    }
                    nc.next();
                }
            }
        }
    }

    private static List[] groupByValue(Node2 n, NodeMap map,
            NodeMap map2) {
        int abort = RouterState.abort;
        List result = new ArrayList();
        // One key table serves both out-edges and in-edges, so an out-edge and an in-edge with
        // equal keys end up in one group.
        HashMap vectors = new HashMap();
        EdgeCursor ec = n.outEdges();
        while (ec.valid()) {
            Edge sedge = ec.current();
            if (abort != 0) {
                break;
            }
            Object key = map == null ? null : map.get(sedge);
            if (key != null) {
                if (!vectors.containsKey(key)) {
                    vectors.put(key, new ArrayList());
                }
                List vector = (List) vectors.get(key);
                vector.add(new Slot(sedge, true));
                // A group joins the result when it reaches two entries; later edges still go into
                // the same list, so the result holds every member and never a group of one.
                if (vector.size() == 2) {
                    result.add(vector);
                }
            }
            ec.next();
        }
        ec = n.inEdges();
        while (ec.valid()) {
            Edge sedge = ec.current();
            // In-edges are keyed by the target map and marked false, meaning their last segment is
            // the one at this node.
            Object key = map2 == null ? null : map2.get(sedge);
            if (key != null) {
                if (!vectors.containsKey(key)) {
                    vectors.put(key, new ArrayList());
                }
                List vector = (List) vectors.get(key);
                vector.add(new Slot(sedge, false));
                if (vector.size() == 2) {
                    result.add(vector);
                }
            }
            ec.next();
            if (abort != 0) {
                break;
            }
        }
        return (List[]) result.toArray(new List[result.size()]);
    }

    /**
     * Returns whichever map exists, null when neither does, or a ChainedLookup over both.
     */
    private static NodeMap groupByNodeMap(NodeMap srcs, NodeMap tgts) {
        if (srcs == null) {
            return tgts;
        } else if (tgts == null) {
            return srcs;
        } else {
            return new ChainedLookup(srcs, tgts);
        }
    }

    private static DoubleRect computeBounds(AbstractGraphLayout al, Node2 n,
            NodeMap nodeShapeMap, double amount) {
        // Grows the node box by its insets and then by amount on every side. Example: box (10, 20,
        // 100, 50), insets 5 on each side and amount 2 give (3, 13, 114, 64). Nodes without insets
        // use ItemKey.NONE.
        NodeLayout box = al.getNodeBounds(n);
        ItemKey shape;
        if (nodeShapeMap != null && nodeShapeMap.get(n) != null) {
            shape = (ItemKey) nodeShapeMap.get(n);
        } else {
            shape = ItemKey.NONE;
        }
        return new DoubleRect(box.getX() - shape.left - amount, box.getY()
                - shape.top - amount, box.getWidth() + shape.left + shape.right
                + amount * 2.0, box.getHeight() + shape.top + shape.bottom
                + amount * 2.0);
    }

    /**
     * Forces the segments that are not on the grid, except end segments the
     * constraints accept.
     */
    private void adjustSegments(Edge e, AbstractGraphLayout al,
            TileConstraints constr) {
        // Skipped when no grid is set. An end segment stays when the constraints accept an option
        // at that end; every other horizontal segment must start on a grid row and every vertical
        // one on a grid column. Without a self loop only the first offender is forced, since one
        // forced segment already makes the edge affected.
        int abort = RouterState.abort;
        if (scale <= 0.0) {
            return;
        }
        boolean conjoined = getLabel(e).isSelfLoop();
        PointList full = al.getEdgePathWithEnds(e);
        RouteSegment[] candidates = getCandidates(e);
        for (int i = 0; i < candidates.length; i++) {
            RouteSegment candidate = candidates[i];
            PathSegment routed = RouteSegment.segmentOf(candidate);
            if (i == 0 && constr.hasValidOption(e, al, full, true)) {
                continue;
            }
            if (i == candidates.length - 1 && constr.hasValidOption(e, al, full, false)) {
                continue;
            }
            if (routed.isHorizontal() && !isAlignedY(routed.start()) ||
                    routed.isVertical() && !isAlignedX(routed.start())) {
                forceSegment(candidate);
                if (!conjoined) {
                    return;
                }
            }
            if (abort != 0) {
                break;
            }
        }
    }

    private boolean isAlignedX(Point2D2 point) {
        // Example: origin x 0 and scale 10 make x 30 give s 3.0, which is aligned, while x 35
        // gives s 3.5 with remainder 0.5, which is not.
        double s = Math.abs(point.getX() - origin.getX()) / scale;
        return Math.abs(s - Math.floor(s)) < tolerance;
    }

    private boolean isAlignedY(Point2D2 point) {
        double s = Math.abs(point.getY() - origin.getY()) / scale;
        return Math.abs(s - Math.floor(s)) < tolerance;
    }

    /**
     * For each label, fixed means its matched candidate is locked, and a fixed label is also
     * marked routed. The route bends are then cleared, ending any repositioning for this run.
     */
    private void refreshSelection(Edge e) {
        int abort = RouterState.abort;
        AbstractBundler info = getLabel(e);
        RouteSegment[] candidates = getCandidates(e);

        ArrayList bendPoints = info.getRouteBends();
        if (bendPoints != null && !bendPoints.isEmpty()) {
            for (int i = 0; i < bendPoints.size(); i++) {
                boolean fixed = isLocked(candidates[
                        info.getRouteIndex(i)]);
                info.setFixed(i, fixed);
                if (abort != 0) {
                    return;
                }
                if (fixed) {
                    info.setRouted(i, true);
                }
            }
        }
        info.setRouteBends(null);
    }

    /**
     * Creates one candidate for each segment of the edge path.
     */
    private void assignCandidates(AbstractGraphLayout al, Edge e) {
        // Rebuilds this edge's candidates from the layout's current path; each candidate records
        // its index, the record's original affected flag and its delta angle.
        int abort = RouterState.abort;
        int index = e.index();
        PointList polyline = al.getEdgePathWithEnds(e);
        AbstractBundler info = getLabel(e);
        boolean current = info.isOriginallyAffected();
        candidatesByNode[index] = new RouteSegment[polyline.segmentCount()];
        int i = 0;
        double angle = info.getDeltaAngle();
        SegmentCursor it = polyline.segments();
        while (it.valid()) {
            candidatesByNode[index][i] = new RouteSegment(e,
                    it.current(), current, i, angle);
            it.next();
            i++;
            if (abort != 0) {
                break;
            }
        }
    }

    /**
     * Does nothing without a scope map. For each affected or routed edge it stores in slot 1 a
     * pair counting the segments before the first and after the last route index. Example: routes
     * {2, 4} on a path of 7 points give sections 5 and the pair (2, 1); an affected edge without
     * routes gets (0, 0).
     */
    private void applyFinalPositions(AbstractGraphLayout graph) {
        int abort = RouterState.abort;
        if (dataStore == null) {
            return;
        }
        EdgeCursor eec = graph.edges();
        while (eec.valid()) {
            Edge e = eec.current();
            AbstractBundler info = getLabel(e);
            if (info.isAffected() || info.getRoutes() != null) {
                Object[] data = getLabelData(e);
                if (data != null) {
                    ArrayList al = info.getRoutes();
                    if (al != null && !al.isEmpty()) {
                        int sections = graph.getEdgePathWithEnds(e).pointCount() - 2;
                        Integer from = null;
                        Integer height = null;
                        Iterator it = al.iterator();
                        while (it.hasNext()) {
                            Integer index = (Integer) it.next();
                            if (abort != 0) {
                                break;
                            }
                            if (from == null
                                    || index.intValue() < from.intValue()) {
                                from = index;
                            }
                            if (height == null
                                    || index.intValue() > height.intValue()) {
                                height = index;
                            }
                        }
                        data[1] = NodePair.of(from, new Integer(
                                sections - height.intValue()));
                    } else {
                        data[1] = NodePair.of(new Integer(0), new Integer(0));
                    }
                }
            }
            eec.next();
            if (abort != 0) {
                break;
            }
        }
    }

    /**
     * Retrieves or allocates the scope data of an edge.
     */
    private Object[] getLabelData(Edge e) {
        // Returns the stored array for the edge when there is one and the abort flag is clear;
        // otherwise a new two-slot array replaces it in the scope map.
        if (dataStore == null) {
            return null;
        }
        if (dataAttr.get(e) != null) {
            Object[] result = (Object[]) dataAttr.get(e);
            if (RouterState.abort == 0) {
                return result;
            }
        }
        Object[] result = new Object[2];
        dataStore.set(e, result);
        return result;
    }

    private boolean isBlocked(RouteInfo src, BoundsProvider s) {
        // Two labels: a label of another edge whose matched segment is locked never blocks;
        // otherwise the trimmed box must really overlap the other polygon.
        if (s instanceof RouteInfo) {
            RouteInfo d2 = (RouteInfo) s;
            Edge edge = d2.getEdge();
            if (edge != src.getEdge()) {
                int index = getLabel(edge).getRouteIndex(
                        d2.getIndex());
                RouteSegment block = getCandidates(edge)[index];
                if (isLocked(block)) {
                    return false;
                }
            }
            return overlaps(expandBox(src), d2.getGeometry());
        } else if (s instanceof RouteSegment) {
            // A segment blocks only when it belongs to another edge, is not locked and is not
            // linked to the label's edge; the overlap is then tested with a negative margin of
            // 0.51.
            RouteSegment seg = (RouteSegment) s;
            if (seg.getEdge() == src.getEdge()) {
                return false;
            }
            if (!isLocked(seg)) {
                if (areLinked(seg.getEdge(), src.getEdge())) {
                    return false;
                }
                return Geometry.overlaps(src.getGeometry(), seg.getSegment(),
                    -MAX_OVERLAP_RATIO);
            }
            return false;
        } else {
            // A node obstacle that passes OrderArray.check and counts as hidden for this label
            // does not block; every other obstacle is tested with its bounds.
            if (s instanceof OrderArray && OrderArray.check((OrderArray) s)) {
                if (isHidden(src, (OrderArray) s)) {
                    return false;
                }
            }
        }
        return Geometry.overlaps(expandBox(src), s.getBounds(), 0.0);
    }

    /**
     * Overlap test taking polygon corners into account.
     */
    private boolean overlaps(Geometry box, Geometry target) {
        // Trims 2 × tolerance from the width and height of box around its center. Overlap then
        // means either polygon holds all four corners of the other, or one side of target touches
        // the trimmed box.
        if (box.equals(target)) {
            return true;
        }
        Geometry i = new Geometry(0.0, 0.0, box.getWidth() - 2.0
                * tolerance, box.getHeight() - 2.0 * tolerance, box.getAngle(),
                box.getFlag());
        i.setOrigin(box.getCenter());
        Point2D2[] corners = Geometry.corners(i);
        Point2D2[] trg = Geometry.corners(target);
        if (containsAllCorners(i, trg) || containsAllCorners(target, corners)) {
            return true;
        }
        return Geometry.overlaps(i, new PathSegment(trg[0], trg[1]), 0.0)
                || Geometry.overlaps(i, new PathSegment(trg[1], trg[2]), 0.0)
                || Geometry.overlaps(i, new PathSegment(trg[2], trg[3]), 0.0)
                || Geometry.overlaps(i, new PathSegment(trg[3], trg[0]), 0.0);
    }

    /**
     * True only when all four points lie in box with zero margin, as Geometry.overlaps decides.
     */
    private static boolean containsAllCorners(Geometry box, Point2D2[] corners) {
        return Geometry.overlaps(box, corners[0], 0.0)
                && Geometry.overlaps(box, corners[1], 0.0)
                && Geometry.overlaps(box, corners[2], 0.0)
                && Geometry.overlaps(box, corners[3], 0.0);
    }

    private boolean isHidden(RouteInfo record, OrderArray oa) {
        Edge e = record.getEdge();
        // A spacing factor of zero or less, or NaN, makes every node obstacle hidden for this
        // label.
        if (!(getLabel(e).getSpacingFactor() > 0.0)) {
            return true;
        }
        DoubleRect box = oa.getBox();
        // An obstacle that is both ends of the edge never hides. One that is neither hides unless
        // both end nodes lie outside it; one at a single end hides when the other end node fits
        // inside it.
        boolean inSrc = e.source() == OrderArray.getNode(oa);
        boolean tgtIn = e.target() == OrderArray.getNode(oa);
        if (inSrc && tgtIn) {
            return false;
        }
        if (!inSrc && !tgtIn) {
            return countOutside(e, box) != 2;
        }
        return fitsIn(inSrc ? e.target() : e.source(), box);
    }

    /**
     * Tells whether two edges share a port group at a common node.
     */
    private boolean areLinked(Edge e1, Edge e2) {
        // Two edges are linked when they meet at a node with equal port group or port id values on
        // the ends that meet, checked for all four end pairings, or when isConflicting says so.
        if (e1.source().equals(e2.source())
                && (leftNeighbors != null && leftNeighbors.get(e1) != null
                        && leftNeighbors.get(e1).equals(
                                leftNeighbors.get(e2)) || topNeighbors != null
                        && topNeighbors.get(e1) != null
                        && topNeighbors.get(e1).equals(
                                topNeighbors.get(e2)))) {
            return true;
        }
        if (e1.target().equals(e2.target())
                && (rightNeighbors != null && rightNeighbors.get(e1) != null
                        && rightNeighbors.get(e1).equals(
                                rightNeighbors.get(e2)) || bottomNeighbors != null
                        && bottomNeighbors.get(e1) != null
                        && bottomNeighbors.get(e1).equals(
                                bottomNeighbors.get(e2)))) {
            return true;
        }
        if (e1.source().equals(e2.target())
                && (leftNeighbors != null && rightNeighbors != null
                        && leftNeighbors.get(e1) != null
                        && leftNeighbors.get(e1).equals(
                                rightNeighbors.get(e2)) || topNeighbors != null
                        && bottomNeighbors != null
                        && topNeighbors.get(e1) != null
                        && topNeighbors.get(e1).equals(
                                bottomNeighbors.get(e2)))) {
            return true;
        }
        if (e1.target().equals(e2.source())
                && (leftNeighbors != null && rightNeighbors != null
                        && rightNeighbors.get(e1) != null
                        && rightNeighbors.get(e1).equals(
                                leftNeighbors.get(e2)) || topNeighbors != null
                        && bottomNeighbors != null
                        && bottomNeighbors.get(e1) != null
                        && bottomNeighbors.get(e1).equals(
                                topNeighbors.get(e2)))) {
            return true;
        }
        if (isConflicting(e1, e2)) {
            return true;
        }
        return false;
    }

    /**
     * Tells whether two aligned segments of unlinked edges block each other.
     */
    private boolean conflicts(RouteSegment s, RouteSegment candidate) {
        // Both edges must have a positive spring constant for the test to go on, and both segments
        // must be axis-parallel with overlapping spans. Unlinked edges then block when the
        // segments lie closer than the larger delta angle of those records with a positive
        // compatibility minimum.
        AbstractBundler info1 = getLabel(s.getEdge());
        AbstractBundler info2 = getLabel(candidate.getEdge());
        if (info1.getSpringConstant() <= 0.0 && info2.getSpringConstant() <= 0.0) {
            return false;
        }
        if (!isAligned(s) || !isAligned(candidate) || !intersects(
                s, candidate)) {
            return false;
        }
        if (!areLinked(s.getEdge(), candidate.getEdge())) {
            double compat = Math.max(info1.getCompatibilityMin() > 0.0 ? info1.getDeltaAngle() :
                0.0, info2.getCompatibilityMin() > 0.0 ? info2.getDeltaAngle() :
                    0.0);
            // Segments of two different edges that end at a shared node may lie on each other, so
            // only an actual touch counts there.
            if (s.getEdge() != candidate.getEdge() && isNearPair(s, candidate)) {
                compat = 0.0;
            }
            return isBlockedBy(s.getSegment(), candidate
                    .getSegment(), compat);
        }
        return false;
    }

    private boolean intersects(RouteSegment a, RouteSegment b) {
        // Both horizontal: the closed x ranges must overlap, so [0, 10] and [10, 20] do. Both
        // vertical: the same with y ranges. A horizontal and a vertical segment never count.
        PathSegment seg1 = a.getSegment();
        PathSegment seg2 = b.getSegment();
        if (isHorizontalSpan(seg1) && isHorizontalSpan(seg2)) {
            double min1 = Math.min(seg1.start().getX(), seg1
                    .end().getX());
            double min2 = Math.min(seg2.start().getX(), seg2
                    .end().getX());
            double max1 = Math.max(seg1.start().getX(), seg1
                    .end().getX());
            return min1 <= Math.max(seg2.start().getX(), seg2.end().getX())
                    && max1 >= min2;

        } else if (isVerticalSpan(seg1) && isVerticalSpan(seg2)) {
            double min1 = Math.min(seg1.start().getY(), seg1
                    .end().getY());
            double min2 = Math.min(seg2.start().getY(), seg2
                    .end().getY());
            double max1 = Math.max(seg1.start().getY(), seg1
                    .end().getY());
            return min1 <= Math.max(seg2.start().getY(), seg2.end().getY())
                    && max1 >= min2;
        }
        return false;
    }

    /**
     * Tells whether both segments are end segments at a node the edges share.
     */
    private boolean isNearPair(RouteSegment s, RouteSegment candidate) {
        // Any of the four pairings counts: first segments at a shared source, first and last where
        // one source is the other target, and the two reversed cases.
        boolean result = false;
        Node2 srn = s.getEdge().source();
        Node2 trn = s.getEdge().target();
        Node2 src = candidate.getEdge().source();
        Node2 trg = candidate.getEdge().target();
        if (srn == src && isFirst(s) && isFirst(candidate)) {
            result = true;
        }
        if (srn == trg && isFirst(s) && isLast(candidate)) {
            result = true;
        }
        if (trn == src && isLast(s) && isFirst(candidate)) {
            result = true;
        }
        if (trn == trg && isLast(s) && isLast(candidate)) {
            result = true;
        }
        return result;
    }

    /**
     * Tells whether two parallel, non-crossing segments are closer than the
     * given distance.
     */
    private static boolean isBlockedBy(PathSegment src,
            PathSegment target, double min) {
        // Crossing segments are left to other checks and never block here. Otherwise only parallel
        // or opposite directions, within 0.01 of 0, π or 2π, are measured.
        Point2D2 src1 = src.start();
        Point2D2 src2 = src.end();
        Point2D2 trg1 = target.start();
        Point2D2 trg2 = target.end();
        if (GeometryUtil.intersects(src1.getX(), src1.getY(), src2.getX(),
                src2.getY(), trg1.getX(), trg1.getY(), trg2.getX(), trg2.getY())) {
            return false;
        }
        double angle = Vector2.angle(src.getDirection(), target.getDirection());
        if (angle < EPSILON && angle > -EPSILON || angle < TWO_PI + EPSILON
                && angle > TWO_PI - EPSILON || angle < PI + EPSILON
                && angle > PI - EPSILON) {
            // Segments joined end to start are not measured. With min 0 only a distance of exactly
            // 0, that is collinear touching, blocks.
            if (!src1.equals(trg2) && !src2.equals(trg1)) {
                double dist = segmentDistance(src1, src2, trg1, trg2, false);
                return dist == 0.0 || dist < min;
            }
            return false;
        }
        return false;
    }

    private static Geometry expandBox(RouteInfo record) {
        // Takes 0.51 from the width and height around the same center: a 40 × 20 box becomes 39.49
        // × 19.49, so labels that merely touch do not count as overlapping.
        Geometry box = record.getGeometry();
        Geometry i = new Geometry(0.0, 0.0,
                box.getWidth() - MAX_OVERLAP_RATIO, box.getHeight()
                        - MAX_OVERLAP_RATIO, box.getAngle(), box.getFlag());
        i.setOrigin(box.getCenter());
        return i;
    }

    /**
     * For edges whose segments are all checked, releases the neighbours of the
     * pending range and records the indices of the pending segments.
     */
    private void fixOverlaps(AbstractGraphLayout al) {
        // Only self-loop records that are not affected are handled. The first and last pending
        // candidate bound a range; the neighbour on each side is touched, and when that neighbour
        // is not axis-parallel the next one out is touched as well, with long axis-parallel
        // neighbours recording their style. Example: 6 candidates pending at 2 and 4 touch 1 and
        // 5, then 3 in between.
        int abort1 = RouterState.abort;
        for (int i = 0; i < candidatesByNode.length; i++) {
            RouteSegment[] candidates = candidatesByNode[i];
            Edge edge = candidates[0].getEdge();
            AbstractBundler info = getLabel(edge);
            if (info.isSelfLoop() && !info.isAffected()) {
                int top = Integer.MAX_VALUE;
                int end = -1;
                for (int j = 0; j < candidates.length; j++) {
                    boolean top2 = candidates[j].isPending();
                    if (abort1 != 0) {
                        break;
                    }
                    if (top2) {
                        if (j < top) {
                            top = j;
                        }
                        end = j;
                    }
                }
                if (top < Integer.MAX_VALUE) {
                    if (top > 0) {
                        RouteSegment prev = candidates[top - 1];
                        prev.touch();
                        if (isAligned(prev)) {
                            setBendIfLong(prev, info);
                        } else if (top > 1) {
                            prev = candidates[top - 2];
                            prev.touch();
                            if (isAligned(prev)) {
                                setBendIfLong(prev, info);
                            }
                        }
                    }
                    if (end < candidates.length - 1) {
                        RouteSegment next = candidates[end + 1];
                        next.touch();
                        if (isAligned(next)) {
                            setBendIfLong(next, info);
                        } else if (end < candidates.length - 2) {
                            next = candidates[end + 2];
                            next.touch();
                            if (isAligned(next)) {
                                setBendIfLong(next, info);
                            }
                        }
                    }
                    for (int j = top + 1; j < end; j++) {
                        candidates[j].touch();
                        if (abort1 != 0) {
                            break;
                        }
                    }
                }
                // Whatever candidates now report pending are stored as the edge's routes, together
                // with the current path.
                ArrayList pending = new ArrayList();
                for (int j = 0; j < candidates.length; j++) {
                    RouteSegment cand = candidates[j];
                    boolean b = cand.isPending();
                    if (abort1 != 0) {
                        break;
                    }
                    if (b) {
                        pending.add(cand);
                    }
                }
                if (!pending.isEmpty()) {
                    ArrayList bendPoints = new ArrayList(pending
                            .size());
                    for (int j = 0; j < pending.size(); j++) {
                        bendPoints.add(new Integer(((RouteSegment) pending
                                .get(j)).getIndex()));
                        if (abort1 != 0) {
                            break;
                        }
                    }
                    info.setRoutes(bendPoints);
                    info.setOptions(al.getEdgePathWithEnds(edge));
                }
            }
            if (abort1 != 0) {
                break;
            }
        }
    }

    /**
     * Only segments strictly longer than MIN_SEGMENT_LENGTH keep their direction as the route
     * style at their index. A 30-unit segment does not.
     */
    private static void setBendIfLong(RouteSegment cand, AbstractBundler info) {
        if (RouteSegment.segmentOf(cand).getLength() > MIN_SEGMENT_LENGTH) {
            info.putRouteStyle(cand.getIndex(),
                    cand.getValue());
        }
    }

    RouteSegment[] getCandidates(Edge e) {
        // Valid only between placeLabels and reset, and only for edges already visited in the
        // current run.
        return candidatesByNode[e.index()];
    }

    private void adjustLabel(AbstractGraphLayout al, Edge e,
            TileConstraints constr) {
        // Both ends are adjusted first, whatever the state. Free edges stop when every segment is
        // axis-parallel; otherwise their ends are tried again and the first other segment is
        // forced. Fixed edges get their shape forced through checkSegments. Hidden edges are only
        // tested, and become affected when the shape passes, all segments are axis-parallel, or
        // the path has a single segment.
        if (disabled) {
            return;
        }
        adjustEnd(al, e, true);
        adjustEnd(al, e, false);
        int labelState = getLabelState(e);
        if (labelState == STATUS_FREE) {
            if (allCandidatesClose(e)) {
                return;
            }
            adjustAlongEdge(al, e, allowFlip, constr);
            fixSegments(e);
            return;
        }
        if (labelState == STATUS_FIXED) {
            adjustAlongEdge(al, e, allowFlip, constr);
            checkSegments(e, false);
            return;
        }
        if (labelState == STATUS_HIDDEN) {
            if (checkSegments(e, true) || allCandidatesClose(e)
                    || getCandidates(e).length == 1) {
                getLabel(e).setAffected(true);
            }
        }
    }

    private void fixSegments(Edge e) {
        // Forces the first non-axis-parallel segment; only self-loop records go on and force every
        // such segment.
        int abort1 = RouterState.abort;
        RouteSegment[] candidates = getCandidates(e);
        for (int i = 0; i < candidates.length; i++) {
            RouteSegment candidate = candidates[i];
            if (!isNear(candidate.getSegment().start(), candidate
                    .getSegment().end())) {
                forceSegment(candidate);
                if (!getLabel(e).isSelfLoop()) {
                    return;
                }
            }
            if (abort1 != 0) {
                break;
            }
        }
    }

    private boolean checkSegments(Edge e, boolean b) {
        // With b true this is a pure test that returns false at the first fault. With b false each
        // faulty segment is forced, and without a self loop the method returns false after the
        // first one. Both end segments must be axis-parallel.
        int abort1 = RouterState.abort;
        RouteSegment[] candidates = getCandidates(e);
        boolean forced = getLabel(e).isSelfLoop();
        if (!isAligned(candidates[0])) {
            if (b) {
                return false;
            } else {
                forceSegment(candidates[0]);
                if (!forced) {
                    return false;
                }
            }
        }
        if (!isAligned(candidates[candidates.length - 1])) {
            if (b) {
                return false;
            } else {
                forceSegment(candidates[candidates.length - 1]);
                if (!forced) {
                    return false;
                }
            }
        }
        Vector2 last = new Vector2(candidates[0].getSegment().end(),
                candidates[0].getSegment().start());
        for (int i = 1; i < candidates.length; i++) {
            RouteSegment candidate = candidates[i];
            PathSegment s = candidate.getSegment();
            double xd = Math.abs(s.start().getX() - s.end().getX());
            double yd = Math.abs(s.start().getY() - s.end().getY());
            if (abort1 != 0) {
                break;
            }
            // neither axis-parallel
            boolean diag = !(xd < EPSILON) && !(yd < EPSILON);
            // Zero-length segments are skipped and leave last unchanged. A diagonal must be at 45
            // degrees, with equal x and y extents within 0.01.
            if (xd > EPSILON || yd > EPSILON) {
                if (diag && Math.abs(xd - yd) > EPSILON) {
                    if (b) {
                        return false;
                    } else {
                        forceSegment(candidate);
                        if (!forced) {
                            return false;
                        }
                    }
                }
                Vector2 current = new Vector2(s.end(), s.start());
                double angle = Vector2.angle(current, new Vector2(-last.getX(),
                        -last.getY()));
                // The angle is folded into [0, π] before testing, so a right-angle turn in either
                // direction gives HALF_PI.
                if (angle > PI) {
                    angle = TWO_PI - angle;
                }
                if (Math.abs(angle - HALF_PI) >= EPSILON
                        && Math.abs(angle - THREE_QUARTER_PI) >= EPSILON
                        && Math.abs(angle - PI) >= EPSILON
                        && Math.abs(angle - TWO_PI) >= EPSILON) {
                    if (b) {
                        return false;
                    } else {
                        forceSegment(candidate);
                        if (!forced) {
                            return false;
                        }
                    }
                }
                last = current;
            }
        }
        return true;
    }

    private void adjustAlongEdge(AbstractGraphLayout al, Edge e, boolean a,
            TileConstraints constr) {
        // With allowFlip, each end that is not axis-parallel is handed to shiftCandidate.
        // Candidates are rebuilt again only for free edges the accessor can place, and not when
        // labels are being handled and the edge has label records.
        RouteSegment[] candidates = getCandidates(e);
        RouteSegment first = candidates[0];
        if (a && !isAligned(first)) {
            shiftCandidate(al, e, true);
        }
        RouteSegment last = candidates[candidates.length - 1];
        if (a && !isAligned(last)) {
            shiftCandidate(al, e, false);
        }
        if (getLabelState(e) != STATUS_FREE
                || (needsPlacement() && al.getBlockRecords(e).length > 0)
                || !labelPlacer.canPlace(e, constr)) {
            return;
        }
        assignCandidates(al, e);
        markVisited(e);
    }

    private void shiftCandidate(AbstractGraphLayout al, Edge e, boolean b) {
        if (!labelPlacer.canShift(e, b)) {
            return;
        }
        // start and end both name the end segment on the chosen side, so repositionLabels treats
        // only that segment's labels as moved.
        int start = b ? 0 : getCandidates(e).length - 1;
        int end = b ? 0 : getCandidates(e).length - 1;
        assignCandidates(al, e);
        markVisited(e);
        if (needsPlacement()) {
            repositionLabels(al, e, start, end);
        }
    }

    private void adjustEnd(AbstractGraphLayout al, Edge e, boolean a) {
        RouteSegment[] candidates = getCandidates(e);
        // Only an axis-parallel end segment that the accessor agrees to adjust is taken; the
        // candidates are then rebuilt from the layout's current path.
        RouteSegment origin = candidates[a ? 0 : candidates.length - 1];
        if (!isAligned(origin) || !labelPlacer.canAdjust(e, origin
                .getSegment(), a)) {
            return;
        }
        int start = a ? 0 : getCandidates(e).length - 1;
        int end = a ? 0 : getCandidates(e).length - 1;
        assignCandidates(al, e);
        markVisited(e);
        if (needsPlacement()) {
            repositionLabels(al, e, start, end);
        }
    }

    private void repositionLabels(AbstractGraphLayout al, Edge e, int start,
            int end) {
        int abort1 = RouterState.abort;
        // Needs route bends, which refreshSelection clears. Under forced, labels on the moved
        // range are marked routed; all others have their model parameter resolved from their
        // current box, so they keep their place on the changed path.
        AbstractBundler info = getLabel(e);
        ArrayList bendPoints = info.getRouteBends();
        if (bendPoints == null) {
            return;
        }
        for (int j = 0; j < bendPoints.size(); j++) {
            RouteInfo record = (RouteInfo) bendPoints.get(j);
            int index = info.getRouteIndex(j);
            if (forced && index >= start && index <= end) {
                info.setRouted(j, true);
                changed = true;
            } else {
                Geometry figure = record.getGeometry();
                Object data = record.getHolder().getBox().resolveRoute(figure,
                        al.getEdgeLayout(e), al.getNodeBounds(e.source()),
                        al.getNodeBounds(e.target()));
                record.getHolder().setModelParameter(data);
                record.getHolder().setGeometry(figure);
            }
            // Candidates were just rebuilt, so each label is matched again to its nearest segment.
            info.setRouteIndex(j, closestCandidate(record.getGeometry(),
                    getCandidates(e)));
            if (abort1 != 0) {
                break;
            }
        }
    }

    private void markVisited(Edge e) {
        // Slot 0 of the scope data flags the edge as adjusted; nothing is stored without a scope
        // map.
        Object[] data = getLabelData(e);
        if (data != null) {
            data[0] = Boolean.TRUE;
        }
    }

    final protected HashSet findHiddenLabels(AbstractGraphLayout al, EdgeGroup fixedEdges,
            EdgeGroup movedEdges) {
        // With no fixed edges, the largest checkable group of moved edges stays, and moved edges
        // outside it or not checkable are set affected; the result is null.
        Graph pathMap = new Graph();
        IntMap anchors = pathMap.createIntMap();
        HashSet affected = null;
        int abort1 = RouterState.abort;
        if (fixedEdges.isEmpty()) {
            HashSet hidden = collectLabels(al, movedEdges, pathMap, anchors);
            splitGroups(pathMap, anchors, null, hidden);
            if (hidden.isEmpty()) {
                pathMap.dispose(anchors);
                return affected;
            }
            EdgeCursor ec = movedEdges.edges();
            while (ec.valid()) {
                Edge e = ec.current();
                if (hidden.contains(e)) {
                    getLabel(e).setAffected(true);
                }
                ec.next();
                if (abort1 != 0) {
                    break;
                }
            }
            pathMap.dispose(anchors);
            return affected;
        }
        // Fixed edges go in first, and the nodes of their kept component are remembered as
        // visible. Moved edges are then split preferring a component that holds a visible node, so
        // moved paths cut off from the fixed ones become affected. The result lists fixed edges
        // that were not kept; with no moved edges it stays null.
        if (!movedEdges.isEmpty()) {
            affected = collectLabels(al, fixedEdges, pathMap, anchors);
            splitGroups(pathMap, anchors, null, affected);
            HashSet visible = new HashSet(new NodeCollection(pathMap.nodes()));
            HashSet invisible = collectLabels(al, movedEdges, pathMap, anchors);
            splitGroups(pathMap, anchors, visible, invisible);
            if (!invisible.isEmpty()) {
                EdgeCursor c = movedEdges.edges();
                while (c.valid()) {
                    Edge e = c.current();
                    if (abort1 != 0) {
                        return invisible;
                    }
                    if (invisible.contains(e)) {
                        getLabel(e).setAffected(true);
                    }
                    c.next();
                }
            }
        }
        pathMap.dispose(anchors);
        return affected;
    }

    /**
     * Adds the segments of every edge whose path can be checked and returns
     * the other edges.
     */
    private HashSet collectLabels(AbstractGraphLayout al, EdgeGroup edges, Graph pathMap,
            IntMap anchors) {
        int abort1 = RouterState.abort;
        HashSet hidden = new HashSet();
        EdgeCursor dashes = edges.edges();
        while (dashes.valid()) {
            Edge e = dashes.current();
            ItemList polyline = null;
            // An edge is checkable when every candidate is axis-parallel or its shape passes
            // checkSegments in test mode, which forces nothing.
            if (allCandidatesClose(e)) {
                polyline = al.getEdgeBendsWithEnds(e);
            } else if (checkSegments(e, true)) {
                polyline = al.getEdgeBendsWithEnds(e);
            } else {
                hidden.add(e);
            }
            if (polyline != null) {
                Node2 host = pathMap.createNode();
                // A bend list of n points yields n - 1 segments, all tied to one node of pathMap.
                RouteSegment[] bend = new RouteSegment[polyline.size() - 1];
                Point2D2 lastPoint = null;
                int i = 0;
                for (Point2D2 point : (Iterable<Point2D2>) polyline) {
                    if (abort1 != 0) {
                        break;
                    }
                    if (lastPoint != null) {
                        RouteSegment candidate = new RouteSegment(e,
                                new PathSegment(lastPoint, point), host);
                        bend[i++] = candidate;
                    }
                    lastPoint = point;
                }
                anchors.set(host, bend);
            }
            dashes.next();
            if (abort1 != 0) {
                break;
            }
        }
        ItemList inflated = new ItemList();
        NodeCursor host = pathMap.nodes();
        while (host.valid()) {
            RouteSegment[] bend = (RouteSegment[]) anchors
                    .get(host.current());
            if (abort1 != 0) {
                return hidden;
            }
            for (int i = 0; i < bend.length; i++) {
                inflated.add(bend[i]);
            }
            host.next();
        }
        // All segments of all checkable edges are swept at once, and DependencyEdgeAdder receives
        // the overlaps over pathMap.
        OverlapSweep.detect(inflated, new DependencyEdgeAdder(pathMap));
        return hidden;
    }

    /**
     * Keeps one connected group of segments (the one holding a shared node, or
     * else the largest) and marks the edges of all other groups as hidden.
     */
    private void splitGroups(Graph pathMap, IntMap anchors,
            HashSet shared, HashSet hidden) {
        int abort1 = RouterState.abort;
        // A single component leaves everything kept.
        NodeCollection[] groups = GraphConnectivity.connectedComponents(pathMap);
        if (groups.length <= 1) {
            return;
        }
        int start = -1;
        if (shared != null && !shared.isEmpty()) {
            for (int i = 0; i < groups.length; i++) {
                // Only the representative of each component is tested against shared, and the
                // first match is kept.
                boolean contains = shared.contains(groups[i].getRepresentative());
                if (abort1 != 0) {
                    break;
                }
                if (contains) {
                    start = i;
                    break;
                }
            }
        }
        int max = start;
        // Without a match the largest component is kept, the lower index winning ties.
        if (start < 0) {
            max = 0;
            for (int i = 1; i < groups.length; i++) {
                if (groups[i].size() > groups[max].size()) {
                    max = i;
                }
                if (abort1 != 0) {
                    break;
                }
            }
        }
        for (int i = 0; i < groups.length; i++) {
            if (i != max) {
                NodeCursor nc = groups[i].cursor();
                while (nc.valid()) {
                    RouteSegment[] parts = (RouteSegment[]) anchors
                            .get(nc.current());
                    // Removing the node keeps dropped edges out of later calls that reuse pathMap.
                    hidden.add(parts[0].getEdge());
                    pathMap.removeNode(nc.current());
                    nc.next();
                    if (abort1 != 0) {
                        break;
                    }
                }
            }
        }
    }

    private static boolean isVerticalSpan(PathSegment s) {
        return sameX(s.start(), s.end());
    }

    private static boolean isHorizontalSpan(PathSegment s) {
        return sameY(s.start(), s.end());
    }

    static boolean sameY(Point2D2 p1, Point2D2 p2) {
        // Example: (0, 0) and (10, 0.3) share y, while (0, 0) and (10, 0.6) do not.
        return Math.abs(p1.getY() - p2.getY()) < MAX_OVERLAP_RATIO;
    }

    static boolean sameX(Point2D2 p1, Point2D2 p2) {
        return Math.abs(p1.getX() - p2.getX()) < MAX_OVERLAP_RATIO;
    }

    /**
     * True when the two points share x or y within 0.51, which makes the segment between them
     * count as axis-parallel.
     */
    static boolean isNear(Point2D2 p1, Point2D2 p2) {
        return sameY(p1, p2) || sameX(p1, p2);
    }

    private static boolean isAligned(RouteSegment s) {
        return isNear(s.getSegment().start(), s.getSegment().end());
    }

    /**
     * Tells whether every candidate segment is axis-parallel.
     */
    private boolean allCandidatesClose(Edge e) {
        // An edge without candidates counts as all aligned.
        int abort1 = RouterState.abort;
        RouteSegment[] candidates = getCandidates(e);
        for (int i = 0; i < candidates.length; i++) {
            boolean i2 = isAligned(candidates[i]);
            if (abort1 != 0) {
                return i2;
            }
            if (!i2) {
                return false;
            }
        }
        return true;
    }

    private static int closestCandidate(Geometry geom, RouteSegment[] cands) {
        // Returns the index of the segment nearest the box; ties keep the first, and an empty
        // array gives 0.
        int index = 0;
        int abort1 = RouterState.abort;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < cands.length; i++) {
            double dist = distanceTo(geom, cands[i].getSegment());
            if (abort1 != 0) {
                break;
            } else if (dist < min) {
                min = dist;
                index = i;
            }
        }
        return index;
    }

    private static double distanceTo(Geometry geom, PathSegment seg) {
        // Smallest distance from any side of the box polygon to the segment, stopping early once a
        // side touches it.
        Point2D2[] points = Geometry.corners(geom);
        Point2D2 spos = seg.start();
        Point2D2 send = seg.end();
        double d1 = segmentDistance(points[0], points[1], spos, send, true);
        if (d1 == 0.0) {
            return 0.0;
        }
        double d2 = Math.min(d1, segmentDistance(points[1], points[2],
                spos, send, true));
        if (d2 == 0.0) {
            return 0.0;
        }
        double d3 = Math
                .min(d2, segmentDistance(points[2], points[3], spos, send,
                        true));
        if (d3 == 0.0) {
            return 0.0;
        }

        return Math.min(d3, segmentDistance(points[3], points[0],
                    spos, send, true));
    }

    private static double segmentDistance(Point2D2 p1,
            Point2D2 p2, Point2D2 p3, Point2D2 p4, boolean a) {
        // With a true, crossing segments are at distance 0. Otherwise it takes the smallest of the
        // four distances GeometryUtil.distance gives from each end point to the other segment,
        // stopping at the first zero.
        if (a && GeometryUtil.intersects(p1.getX(), p1.getY(),
                p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY())) {
            return 0.0;
        }
        double dist = GeometryUtil.distance(p1.getX(), p1.getY(), p3.getX(),
                p3.getY(), p4.getX(), p4.getY());

        if (dist == 0.0) {
            return 0.0;
        }
        dist = Math.min(dist, GeometryUtil.distance(p2.getX(), p2.getY(), p3
                .getX(), p3.getY(), p4.getX(), p4.getY()));
        if (dist == 0.0) {
            return 0.0;
        }
        dist = Math.min(dist, GeometryUtil.distance(p3.getX(), p3.getY(), p1
                .getX(), p1.getY(), p2.getX(), p2.getY()));
        if (dist == 0.0) {
            return 0.0;
        }
        return Math.min(dist, GeometryUtil.distance(p4.getX(), p4.getY(), p1
                .getX(), p1.getY(), p2.getX(), p2.getY()));
    }

    private void forceSegment(RouteSegment s) {
        // The edge becomes affected unless its record reports a self loop; either way the segment
        // is touched, which fixOverlaps later collects as pending.
        AbstractBundler info = getLabel(s.getEdge());
        if (!info.isSelfLoop()) {
            info.setAffected(true);
        }
        s.touch();
    }

    private boolean isLocked(RouteSegment s) {
        // A segment counts as locked once its edge is affected or the segment itself is pending.
        return getLabel(s.getEdge()).isAffected() || s.isPending();
    }

    private boolean isLast(RouteSegment s) {
        return getCandidates(s.getEdge()).length - 1 == s
                .getIndex();
    }

    private boolean isFirst(RouteSegment s) {
        return s.getIndex() == 0;
    }

    private boolean isNearby(Point2D2 a, Point2D2 b) {
        // Points closer than 0.51 count as the same place.
        return Point2D2.distance(a, b) < MAX_OVERLAP_RATIO;
    }

    private boolean isInside(DoubleRect box, RouteSegment a) {
        // Both end points of the segment must lie inside box.
        PathSegment seg = RouteSegment.segmentOf(a);
        return box.contains(seg.start()) && box.contains(seg.end());
    }

    private boolean fitsIn(Node2 n, DoubleRect box) {
        // The node's rectangle is read from the layout that owns the node and must lie wholly
        // inside box.
        return box.contains(((AbstractGraphLayout) n.getOwner())
                .getNodeRect(n));
    }

    private int countOutside(Edge e, DoubleRect box) {
        // Counts how many end nodes of the edge, 0 to 2, do not fit inside box; a self loop counts
        // its node twice.
        int result = 0;
        if (!fitsIn(e.source(), box)) {
            result++;
        }
        if (!fitsIn(e.target(), box)) {
            result++;
        }
        return result;
    }

    static boolean hasAlignedEnds(PathSegment seg) {
        // True for a vertical segment, within 0.51 in x.
        return isVerticalSpan(seg);
    }

    static boolean hasSpanBetween(PathSegment seg) {
        // True for a horizontal segment, within 0.51 in y.
        return isHorizontalSpan(seg);
    }

    static boolean isLockedFor(AbstractLabelPlacer placer, RouteSegment o) {
        // These static accessors let other classes of the package, such as the sweep listeners,
        // call the private checks of a given placer.
        return placer.isLocked(o);
    }

    static boolean conflictsBetween(AbstractLabelPlacer placer, RouteSegment a,
            RouteSegment b) {
        return placer.conflicts(a, b);
    }

    static void forceSegmentFor(AbstractLabelPlacer placer, RouteSegment route) {
        placer.forceSegment(route);
    }

    static boolean fitsBoundsFor(AbstractLabelPlacer placer, Node2 node,
            DoubleRect box) {
        return placer.fitsIn(node, box);
    }

    static boolean insideFor(AbstractLabelPlacer placer, DoubleRect bound,
            RouteSegment object) {
        return placer.isInside(bound, object);
    }

    static int countOutsideFor(AbstractLabelPlacer placer, Edge handle, DoubleRect obstacle) {
        return placer.countOutside(handle, obstacle);
    }

    static boolean isNearbyFor(AbstractLabelPlacer placer, Point2D2 p1,
            Point2D2 p2) {
        return placer.isNearby(p1, p2);
    }

    static boolean isFirstFor(AbstractLabelPlacer placer, RouteSegment object) {
        return placer.isFirst(object);
    }

    static ElementAccessor getPlacer(AbstractLabelPlacer placer) {
        // The accessor of the current run, or null after reset.
        return placer.labelPlacer;
    }

    static boolean isLastFor(AbstractLabelPlacer placer, RouteSegment it) {
        return placer.isLast(it);
    }
}
