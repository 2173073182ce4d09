package app.layout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.util.ForwardingMap;
import app.util.Maps;

/**
 * The state of one EdgeLayouter run on a graph.
 * <p>
 * It holds the port chosen for each edge end, the candidate lists of the edge ends
 * (Port.SOURCE_KEY and Port.TARGET_KEY) and the end offsets that fixed port constraints pinned
 * when the mapping was made, before the delegate layout ran.
 * </p>
 * <p>
 * For rerouting ends to their ports it builds a helper graph inside the layout graph: each node
 * with a port gets a frame node whose box is the node box grown by a margin, and each end to
 * reroute gets a helper edge between its port and the point where the edge path crosses the
 * frame. The helper edges are placed: the core layouter routes them, with both ends fixed by
 * temporary port constraints, and their paths then replace the part of the edge inside the frame.
 * release removes the helper graph and the temporary constraints.
 * </p>
 */
class LabelMapping {
    /**
     * The largest margin between a node and its frame.
     */
    private static final double MAX_MARGIN = 50.0;

    /**
     * How far a point may lie off a frame border and still be put onto it.
     */
    private static final double TOLERANCE = 0.001;

    private final AbstractGraphLayout graph;
    private final NodeMap sourceCandidates;
    private final NodeMap targetCandidates;
    private final EdgeMap sourceOffsets = Maps.createEdgeMap();
    private final EdgeMap targetOffsets = Maps.createEdgeMap();
    private final Map sourcePorts = new HashMap();
    private final Map targetPorts = new HashMap();

    /**
     * Node to frame, and frame to node, in the order the frames were made.
     */
    private final Map frames = new HashMap();
    private final Map owners = new LinkedHashMap();
    private final LookupOrIdentity frameLookup = new LookupOrIdentity(this);

    private final EdgeGroup helperEdges = new EdgeGroup();
    private final Map records = new HashMap();
    private final EdgeMap placed = Maps.createEdgeMap();

    /**
     * The temporary port constraints, and the providers they cover; null until the first end is
     * fixed.
     */
    private EdgeMap sourceConstraints;
    private EdgeMap targetConstraints;
    private NodeMap originalSourceConstraints;
    private NodeMap originalTargetConstraints;

    LabelMapping(AbstractGraphLayout graph) {
        this.graph = graph;
        this.sourceCandidates = graph.getDataProvider(Port.SOURCE_KEY);
        this.targetCandidates = graph.getDataProvider(Port.TARGET_KEY);
        for (EdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            FixableFlag source = FixableFlag.forSource(graph, edge);
            if (source != null && source.isFixed() && graph.getSourcePoint(edge) != null) {
                this.sourceOffsets.set(edge, graph.getSourcePoint(edge));
            }
            FixableFlag target = FixableFlag.forTarget(graph, edge);
            if (target != null && target.isFixed() && graph.getTargetPoint(edge) != null) {
                this.targetOffsets.set(edge, graph.getTargetPoint(edge));
            }
        }
    }

    /**
     * Removes the helper edges and frame nodes still in the graph and puts the port constraint
     * providers back as they were.
     */
    static void release(LabelMapping mapping) {
        AbstractGraphLayout graph = mapping.graph;
        for (EdgeCursor ec = mapping.helperEdges.cursor(); ec.ok(); ec.next()) {
            if (graph.contains(ec.edge())) {
                graph.removeEdge(ec.edge());
            }
        }
        for (NodeCursor nc = mapping.getNodeCollection().cursor(); nc.ok(); nc.next()) {
            if (graph.contains(nc.node())) {
                graph.removeNode(nc.node());
            }
        }
        if (mapping.sourceConstraints != null) {
            restore(graph, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, mapping.originalSourceConstraints);
            restore(graph, PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, mapping.originalTargetConstraints);
            mapping.sourceConstraints = null;
            mapping.targetConstraints = null;
        }
        mapping.helperEdges.clear();
        mapping.frames.clear();
        mapping.owners.clear();
        mapping.records.clear();
    }

    private static void restore(AbstractGraphLayout graph, Object key, NodeMap original) {
        if (original != null) {
            graph.setDataProvider(key, original);
        } else {
            graph.removeDataProvider(key);
        }
    }

    void setSourcePort(Edge edge, Port port) {
        this.sourcePorts.put(edge, port);
    }

    void setTargetPort(Edge edge, Port port) {
        this.targetPorts.put(edge, port);
    }

    Port getSourcePort(Edge edge) {
        return (Port) this.sourcePorts.get(edge);
    }

    Port getTargetPort(Edge edge) {
        return (Port) this.targetPorts.get(edge);
    }

    /**
     * True when the source end has a port to be rerouted to.
     */
    boolean hasLabel(Edge edge) {
        return getSourcePort(edge) != null;
    }

    boolean hasTargetLabel(Edge edge) {
        return getTargetPort(edge) != null;
    }

    /**
     * The candidate ports of the source ends, by edge, as registered when the mapping was made.
     */
    NodeMap nodeMap() {
        return this.sourceCandidates;
    }

    NodeMap edgeMap() {
        return this.targetCandidates;
    }

    /**
     * The source end offsets, relative to the node center, that a fixed port constraint pinned
     * when the mapping was made.
     */
    static EdgeMap sourceOffsets(LabelMapping mapping) {
        return mapping.sourceOffsets;
    }

    static EdgeMap targetOffsets(LabelMapping mapping) {
        return mapping.targetOffsets;
    }

    /**
     * True when the end had a fixed port constraint when the mapping was made.
     */
    static boolean isFixed(LabelMapping mapping, Edge edge, boolean source) {
        return (source ? mapping.sourceOffsets : mapping.targetOffsets).get(edge) != null;
    }

    /**
     * Node to frame node.
     */
    static Map getLookup(LabelMapping mapping) {
        return mapping.frames;
    }

    /**
     * The frame of the node, or the node itself when it has none.
     */
    Node2 getNode(Node2 node) {
        return (Node2) this.frameLookup.get(node);
    }

    /**
     * The frame nodes.
     */
    NodeCollection getNodeCollection() {
        return new NodeCollection(this.owners.keySet());
    }

    /**
     * The helper edges.
     */
    EdgeGroup getEdgeCollection() {
        return this.helperEdges;
    }

    EdgeRecord getRecord(Edge edge) {
        return (EdgeRecord) this.records.get(edge);
    }

    /**
     * True for the edges the core layouter routes: the helper edges and the edges placed whole.
     */
    boolean isPlaced(Edge edge) {
        return this.placed.getBool(edge);
    }

    /**
     * The placed edges, as the edge selection of the core layouter.
     */
    NodeMap getUserData() {
        return this.placed;
    }

    /**
     * The edge is routed whole by the core layouter, with the ends that had ports fixed where
     * discardEdge put them.
     */
    void placeEdge(Edge edge) {
        this.placed.setBool(edge, true);
    }

    /**
     * Moves the ends of the edge straight to their ports and drops the ports, so that no helper
     * reroutes them; those ends stay fixed while the core layouter runs.
     */
    void discardEdge(Edge edge) {
        Port sourcePort = (Port) this.sourcePorts.remove(edge);
        Port targetPort = (Port) this.targetPorts.remove(edge);
        if (sourcePort != null) {
            EdgeLayouter.applyBendTargetTo(edge, edge.source(), sourcePort, this.graph, true);
            fixEnd(edge, true, sideAt(edge, edge.source(), sourcePort, true));
        }
        if (targetPort != null) {
            EdgeLayouter.applyBendTargetTo(edge, edge.target(), targetPort, this.graph, false);
            fixEnd(edge, false, sideAt(edge, edge.target(), targetPort, false));
        }
    }

    /**
     * The frame of a node that has an edge end with a port, made on the first call; null for a
     * node without one. Its margin is at most MAX_MARGIN and at most the distance to every other
     * node divided by 2 sqrt(2), so that frames of different nodes do not overlap.
     */
    static Node2 labelNodeOf(LabelMapping mapping, Node2 node, AbstractGraphLayout graph) {
        Node2 frame = (Node2) mapping.frames.get(node);
        if (frame == null && mapping.hasPortAt(node)) {
            double margin = MAX_MARGIN;
            for (NodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                Node2 other = nc.node();
                if (other != node && !mapping.owners.containsKey(other)) {
                    margin = Math.min(margin, EdgeLayouter.distanceBetween(graph, node, other));
                }
            }
            DoubleRect box = graph.getNodeRect(node);
            frame = graph.createNode();
            graph.setSize(frame, box.width + 2 * margin, box.height + 2 * margin);
            graph.setLocationXY(frame, box.x - margin, box.y - margin);
            mapping.frames.put(node, frame);
            mapping.owners.put(frame, node);
        }
        return frame;
    }

    private boolean hasPortAt(Node2 node) {
        for (EdgeCursor ec = node.edgeCursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            if ((edge.source() == node && hasLabel(edge)) || (edge.target() == node && hasTargetLabel(edge))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a point that lies on a frame border, up to rounding, exactly onto it; other points are
     * returned as they are.
     */
    static Point2D2 adjustPoint(LabelMapping mapping, AbstractGraphLayout graph, Point2D2 point) {
        for (NodeCursor nc = mapping.getNodeCollection().cursor(); nc.ok(); nc.next()) {
            DoubleRect box = graph.getNodeRect(nc.node());
            if (box.distanceTo(point) <= TOLERANCE) {
                double x = snap(point.x, box.x, box.getMaxX());
                double y = snap(point.y, box.y, box.getMaxY());
                if (x != point.x || y != point.y) {
                    return new Point2D2(x, y);
                }
            }
        }
        return point;
    }

    private static double snap(double value, double min, double max) {
        if (Math.abs(value - min) <= TOLERANCE) {
            return min;
        }
        return Math.abs(value - max) <= TOLERANCE ? max : value;
    }

    /**
     * Adds the helper edge that reroutes the end of the edge at the node: between the end's port
     * and labelPos on the border of the node's frame. For the source end it runs from the node to
     * the frame, for the target end from the frame to the node, and the core layouter routes it
     * with both ends fixed.
     */
    static void applyLabel(LabelMapping mapping, Edge edge, Node2 node, Point2D2 labelPos, AbstractGraphLayout graph) {
        Node2 frame = mapping.getNode(node);
        boolean atSource = edge.source() == node;
        Port port = atSource ? mapping.getSourcePort(edge) : mapping.getTargetPort(edge);
        Edge helper = atSource ? graph.createEdge(node, frame) : graph.createEdge(frame, node);
        // The helper's end at the node starts at the edge's end offset, so a port that gives only
        // a side keeps the coordinate along that side.
        Point2D2 offset = atSource ? graph.getSourcePoint(edge) : graph.getTargetPoint(edge);
        if (offset == null) {
            offset = Point2D2.ORIGIN;
        }
        if (atSource) {
            graph.setSourcePoint(helper, offset);
            graph.setAbsoluteTargetPoint(helper, labelPos);
        } else {
            graph.setTargetPoint(helper, offset);
            graph.setAbsoluteSourcePoint(helper, labelPos);
        }
        EdgeLayouter.applyBendTargetTo(helper, node, port, graph, atSource);
        mapping.fixEnd(helper, atSource, mapping.sideAt(helper, node, port, atSource));
        // The end on the frame may be reached from any direction inside the frame.
        mapping.fixEnd(helper, !atSource, 0);
        mapping.records.put(helper, new EdgeRecord(edge, atSource));
        mapping.helperEdges.add(helper);
        mapping.placed.setBool(helper, true);
    }

    /**
     * The side code pointing from the helper's end on the frame into the frame: a point on the
     * top border gives 2 (down), one on the right border 8 (left). Path points beyond the end on
     * this side lie outside the frame.
     */
    static int spacingOf(LabelMapping mapping, AbstractGraphLayout graph, Edge edge, boolean reverse) {
        Node2 frame = reverse ? edge.target() : edge.source();
        Point2D2 end = reverse ? graph.getAbsoluteTargetPoint(edge) : graph.getAbsoluteSourcePoint(edge);
        switch (EdgeLayouter.sideOf(graph.getNodeRect(frame), end)) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 8:
                return 4;
            default:
                return 8;
        }
    }

    /**
     * The side of a port end: the port's side when it names one, else the side of the node border
     * the end point lies on.
     */
    private int sideAt(Edge edge, Node2 node, Port port, boolean source) {
        int side = port.getSide();
        if (side == 1 || side == 2 || side == 4 || side == 8) {
            return side;
        }
        Point2D2 end = source ? this.graph.getAbsoluteSourcePoint(edge) : this.graph.getAbsoluteTargetPoint(edge);
        return EdgeLayouter.sideOf(this.graph.getNodeRect(node), end);
    }

    /**
     * Fixes the end at its current point through the temporary port constraints, which are
     * registered on the first call over the graph's own providers.
     */
    private void fixEnd(Edge edge, boolean source, int side) {
        if (this.sourceConstraints == null) {
            this.originalSourceConstraints = this.graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
            this.originalTargetConstraints = this.graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
            this.sourceConstraints = Maps.createEdgeMap();
            this.targetConstraints = Maps.createEdgeMap();
            this.graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY,
                    new ForwardingMap(this.sourceConstraints, this.originalSourceConstraints));
            this.graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY,
                    new ForwardingMap(this.targetConstraints, this.originalTargetConstraints));
        }
        (source ? this.sourceConstraints : this.targetConstraints).set(edge, FixableFlag.of((byte) side, true));
    }
}
