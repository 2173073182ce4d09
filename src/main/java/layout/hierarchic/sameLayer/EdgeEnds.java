/*
 * Presents one edge as an ordered pair of ends, first and second, where a reversed view swaps
 * source and target. The two fixable flags are taken from the LayoutDataStore once, in the
 * constructor, while port points are read from and written to the AbstractGraphLayout on every
 * call, so point changes made elsewhere show through.
 */
package layout.hierarchic.sameLayer;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;

// Views an edge from one of its ends; when reversed, the target end comes first.
class EdgeEnds {
    /**
     * Flag of the end reported as first: the target flag when reversed, else the source flag,
     * fixed at construction.
     */
    private final FixableFlag first;
    private final FixableFlag second;
    /**
     * Holds the viewed edge despite its name; getEdge, hasEdge and getNode all answer from it.
     */
    private final Edge node;
    private final AbstractGraphLayout graph;
    private final boolean reversed;

    private EdgeEnds(Edge edge, AbstractGraphLayout graph, LayoutDataStore data, boolean reversed) {
        node = edge;
        this.graph = graph;
        LayoutDataProvider edgeData = data.getEdgeData(edge);
        // Both flags are chosen from the same reversed value, so first and second always name
        // opposite ends of the edge data.
        first = reversed ? edgeData.getTargetFlag() : edgeData.getSourceFlag();
        second = reversed ? edgeData.getSourceFlag() : edgeData.getTargetFlag();
        this.reversed = reversed;
    }

    public Node2 getFirstNode() {
        return reversed ? node.target() : node.source();
    }

    public Node2 getSecondNode() {
        return !reversed ? node.target() : node.source();
    }

    public FixableFlag getFirstFlag() {
        return first;
    }

    public FixableFlag getSecondFlag() {
        return second;
    }

    public Edge getEdge() {
        return node;
    }

    public boolean hasEdge(Edge edge) {
        return node.equals(edge);
    }

    /**
     * Reads the same graph point as getFirstPoint; the port-offset and point accessors differ only
     * in name.
     */
    public Point2D2 getFirstPortOffset() {
        return this.reversed ? this.graph.getTargetPoint(this.node) : this.graph.getSourcePoint(this.node);
    }

    public void setFirstPortOffset(Point2D2 point) {
        // When reversed the target point is written and the method returns unless
        // ControlFlags.continueFlow is set; when not reversed only the source point is written.
        // The other three setters follow the same pattern, the second-end ones with the condition
        // flipped.
        if (this.reversed) {
            this.graph.setTargetPoint(this.node, point);
            if (!ControlFlags.continueFlow) {
                return;
            }
        }

        this.graph.setSourcePoint(this.node, point);
    }

    public Point2D2 getSecondPortOffset() {
        return !this.reversed ? this.graph.getTargetPoint(this.node) : this.graph.getSourcePoint(this.node);
    }

    public void setSecondPortOffset(Point2D2 point) {
        if (!this.reversed) {
            this.graph.setTargetPoint(this.node, point);
            if (!ControlFlags.continueFlow) {
                return;
            }
        }

        this.graph.setSourcePoint(this.node, point);
    }

    public Point2D2 getFirstPoint() {
        return this.reversed ? this.graph.getTargetPoint(this.node) : this.graph.getSourcePoint(this.node);
    }

    public void setFirstPoint(Point2D2 point) {
        if (this.reversed) {
            this.graph.setTargetPoint(this.node, point);
            if (!ControlFlags.continueFlow) {
                return;
            }
        }

        this.graph.setSourcePoint(this.node, point);
    }

    public Point2D2 getSecondPoint() {
        return !this.reversed ? this.graph.getTargetPoint(this.node) : this.graph.getSourcePoint(this.node);
    }

    public void setSecondPoint(Point2D2 point) {
        if (!this.reversed) {
            this.graph.setTargetPoint(this.node, point);
            if (!ControlFlags.continueFlow) {
                return;
            }
        }

        this.graph.setSourcePoint(this.node, point);
    }

    EdgeEnds(Edge edge, AbstractGraphLayout graph, LayoutDataStore data, boolean reversed, EdgeEndsAccess access) {
        this(edge, graph, data, reversed);
    }

    static Edge getNode(EdgeEnds edgeEnds) {
        return edgeEnds.node;
    }
}
