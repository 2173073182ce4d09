/*
 * Groups a set of nodes with the segment records that lead into and out of it, so that during
 * layout one anchor node, created at construction, can stand for the whole group. layoutAround
 * places the anchor against the bounding box and records where it went. moveEdges reattaches each
 * segment's edge to the anchor and remembers the node the edge ended on. After the anchor is
 * moved, moveContents shifts the group by the same delta and redirectEdges puts every edge back on
 * its recorded node. These calls share the anchor, the recorded anchor position and the edge map.
 */
package app.layout2;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;

class NodeChain {

    private app.graph.Node2 anchor;

    private Object owner;

    private app.graph.NodeCollection nodes;

    /**
     * Stays null until the first addOutgoing call, so getOutgoing can return null.
     */
    private ArrayList outgoing;

    private ArrayList incoming;

    private app.geom.Point2D2 position;

    private app.geom.Point2D2 anchorPosition;

    private app.graph.EdgeMap edgeMap;

    private app.geom.DoubleRect sourceNode;

    /**
     * Rejects a null or empty collection; the anchor starts with the size and location of the
     * first node.
     */
    NodeChain(Object owner, AbstractGraphLayout layout, app.graph.NodeCollection nodes) {
        if (nodes == null || nodes.isEmpty()) {
            throw new IllegalArgumentException("List of nodes is null or empty.");
        }
        this.nodes = nodes;
        this.owner = owner;
        anchor = layout.createNode();
        layout.setSizeOf(anchor, layout.getSize(nodes.firstNode())); layout.setLocation(anchor, layout.getLocation(nodes.firstNode()));
    }

    app.graph.NodeCollection getNodes() {
        return nodes;
    }

    app.graph.Node2 getAnchor() {
        return anchor;
    }

    Object getOwner() {
        return owner;
    }

    app.geom.DoubleRect getSourceNode() {
        return sourceNode;
    }

    void setSourceNode(app.geom.DoubleRect sourceNode) {
        this.sourceNode = sourceNode;
    }

    void addOutgoing(SegmentRecord segment) {
        if (outgoing == null) {
            outgoing = new ArrayList();
        }
        outgoing.add(segment);
    }

    void addIncoming(SegmentRecord segment) {
        if (incoming == null) {
            incoming = new ArrayList();
        }
        incoming.add(segment);
    }

    List getOutgoing() {
        return outgoing;
    }

    List getIncoming() {
        return incoming;
    }

    /**
     * Builds a new collection of each outgoing segment's previous vertex on every call, or returns
     * null if no outgoing segment was ever added; collectIncomingNodes does the same with next
     * vertices.
     */
    app.graph.NodeCollection collectOutgoingNodes() {
        if (outgoing != null) {
            app.graph.NodeCollection nodes = new app.graph.NodeCollection();
            for (Iterator i = outgoing.iterator(); i.hasNext();) {
                nodes.add(((SegmentRecord) i.next()).getPrevVertex());
            }
            return nodes;
        }
        return null;
    }

    app.graph.NodeCollection collectIncomingNodes() {
        if (incoming != null) {
            app.graph.NodeCollection nodes = new app.graph.NodeCollection();
            for (Iterator i = incoming.iterator(); i.hasNext();) {
                nodes.add(((SegmentRecord) i.next()).getNextVertex());
            }
            return nodes;
        }
        return null;
    }

    app.geom.Point2D2 getPosition() {
        return position;
    }

    void setPosition(app.geom.Point2D2 position) {
        this.position = position;
    }

    /**
     * If a target position was set, the group and its segment end nodes first move so that the
     * first node lands on it; the bounding box is taken after that move, over all nodes and edges
     * of the layout.
     */
    void layoutAround(AbstractGraphLayout layout, byte BUS_ANCHOR, double anchorX) {
        if (position != null) {
            shiftAll(layout, position.getX() - layout.getX(nodes.firstNode()), position.getY()
                    - layout.getY(nodes.firstNode()));
        }
        Rectangle2D box = BusRouteGeometry.getBoundingBox(layout,
                layout.nodes(), layout.edges(), true,
                true, true);
        // The anchor becomes a one-unit-thick bar across the box, placed at fraction anchorX along
        // the other axis, measured from the near side for sides 0 and 1 and from the far side for
        // 2 and 3; for example, box y 10, height 100 and anchorX 0.25 give y 35 on side 0 and 85
        // on side 2.
        double anchorXAbs, anchorYAbs;
        // sides 0 and 2 span the box width, sides 1 and 3 its height
        if (BUS_ANCHOR == 0 || BUS_ANCHOR == 2) {
            layout.setSize(anchor, box.getWidth(), 1.0);
            anchorXAbs = box.getX();
            anchorYAbs = (BUS_ANCHOR == 0) ? box.getY() + anchorX * box.getHeight() : box.getY() + (1.0 - anchorX)
                    * box.getHeight();
        } else {
            layout.setSize(anchor, 1.0, box.getHeight());
            anchorYAbs = box.getY();
            anchorXAbs = (BUS_ANCHOR == 1) ? box.getX() + anchorX * box.getWidth() : box.getX() + (1.0 - anchorX)
                    * box.getWidth();
        }
        layout.setLocationXY(anchor, anchorXAbs, anchorYAbs);
        // Recorded so that moveContents can measure how far the anchor was later moved.
        anchorPosition = new app.geom.Point2D2(anchorXAbs, anchorYAbs);
        new ContentAligner().align(layout, anchor, box);
    }

    void moveEdges(AbstractGraphLayout layout) {
        // A new map on each call, keyed by edge and holding the segment node the edge originally
        // ended on.
        edgeMap = app.util.Maps.createEdgeMap();
        app.graph.NodeCollection outgoingNodes = collectOutgoingNodes();
        if (outgoingNodes != null) {
            for (app.graph.NodeCursor out = outgoingNodes.cursor(); out.ok(); out.next()) {
                app.graph.Node2 dummy = out.node();
                app.graph.Edge outgoingEdge = dummy.firstOutEdge();
                edgeMap.put(outgoingEdge, dummy);
                // The source point is read before the edge moves to the anchor and written back
                // afterwards, so the edge keeps that source point on its new end.
                app.geom.Point2D2 bend = layout.getSourcePoint(outgoingEdge);
                layout.changeEdge(outgoingEdge, anchor, outgoingEdge.target());
                layout.setSourcePoint(outgoingEdge, bend);
            }
        }
        app.graph.NodeCollection incomingNodes = collectIncomingNodes();
        if (incomingNodes != null) {
            for (app.graph.NodeCursor in = incomingNodes.cursor(); in.ok(); in.next()) {
                app.graph.Node2 dummy = in.node();
                app.graph.Edge incomingEdge = dummy.firstInEdge();
                edgeMap.put(incomingEdge, dummy);
                app.geom.Point2D2 bend = layout.getTargetPoint(incomingEdge);
                layout.changeEdge(incomingEdge, incomingEdge.source(), anchor);
                layout.setTargetPoint(incomingEdge, bend);
            }
        }
    }

    /**
     * Needs layoutAround to have run first; the group follows the anchor, so an anchor moved from
     * (10, 35) to (40, 35) shifts every node by 30 in x.
     */
    void moveContents(AbstractGraphLayout layout) {
        if (anchor != null && anchorPosition != null) {
            double dx = layout.getX(anchor) - anchorPosition.getX();
            double dy = layout.getY(anchor) - anchorPosition.getY();
            shiftAll(layout, dx, dy);
        } else {
            throw new IllegalStateException("No reference node/location to base movement of content nodes on");
        }
    }

    /**
     * Needs moveEdges to have run first; each changeEdge takes one edge off the anchor, and an
     * edge with no recorded node throws, which stops the loop.
     */
    void redirectEdges(AbstractGraphLayout layout) {
        if (edgeMap != null && anchor != null) {
            // every redirected edge leaves the anchor, so the loops end once the anchor has no edges left
            while (anchor.firstOutEdge() != null) {
                app.graph.Edge eOut = anchor.firstOutEdge();
                app.graph.Node2 bendNode = (app.graph.Node2) edgeMap.get(eOut);
                if (bendNode != null) {
                    layout.changeEdge(eOut, bendNode, eOut.target());
                } else {
                    throw new IllegalStateException("Did not find original source for edge " + eOut);
                }
            }
            while (anchor.firstInEdge() != null) {
                app.graph.Edge eIn = anchor.firstInEdge();
                app.graph.Node2 targetNode = (app.graph.Node2) edgeMap.get(eIn);
                if (targetNode != null) {
                    layout.changeEdge(eIn, eIn.source(), targetNode);
                } else {
                    throw new IllegalStateException("Did not find original target for edge" + eIn);
                }
            }
        } else {
            throw new IllegalStateException("No reference node or original endpoint information for redirecting edges found");
        }
    }

    /**
     * Moves the chain's nodes together with each segment's end node, so the segment ends travel
     * with the group.
     */
    private void shiftAll(AbstractGraphLayout layout, double dx, double dy) {
        app.graph.NodeCollection union = new app.graph.NodeCollection();
        union.addAll(nodes);
        app.graph.NodeCollection outgoingNodes = collectOutgoingNodes();
        if (outgoingNodes != null) {
            union.addAll(outgoingNodes);
        }
        app.graph.NodeCollection incomingNodes = collectIncomingNodes();
        if (incomingNodes != null) {
            union.addAll(incomingNodes);
        }
        BusRouteGeometry.moveNodes(layout, union.cursor(), dx, dy);
    }
}
