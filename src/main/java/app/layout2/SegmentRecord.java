/*
 * Records one edge between fixed start and end vertices, together with left and right chain links,
 * previous and next vertices, two flags and a separate link edge. attachTo and release work as a
 * pair. attachTo moves the record's edge onto another edge's end points and removes that edge.
 * release reinserts it with the record's bends and takes the record's edge back out. release does
 * nothing before attachTo, or after an earlier release, since link is then null.
 */
package app.layout2;

import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;

class SegmentRecord {
    /**
     * Start and end vertices come from the first edge and never change, even if setEdge later
     * swaps the edge; release uses them to restore the end points.
     */
    SegmentRecord(app.graph.Edge newEdge, NodeChain l, NodeChain r) {
        startVertex = newEdge.source();
        endVertex = newEdge.target();
        setEdge(newEdge);
        setLeftLink(l);
        setRightLink(r);
    }

    app.graph.Node2 getStartVertex() {
        return startVertex;
    }

    app.graph.Node2 getEndVertex() {
        return endVertex;
    }

    FixableFlag getWeight() {
        return weight;
    }

    void setWeight(FixableFlag ss1) {
        weight = ss1;
    }

    FixableFlag getAltWeight() {
        return altWeight;
    }

    void setAltWeight(FixableFlag ss2) {
        altWeight = ss2;
    }

    NodeChain getLeftLink() {
        return leftLink;
    }

    void setLeftLink(NodeChain l) {
        leftLink = l;
    }

    NodeChain getRightLink() {
        return rightLink;
    }

    void setRightLink(NodeChain r) {
        rightLink = r;
    }

    app.graph.Edge getEdge() {
        return edge;
    }

    void setEdge(app.graph.Edge e) {
        edge = e;
    }

    app.graph.Node2 getPrevVertex() {
        return prevVertex;
    }

    void setPrevVertex(app.graph.Node2 v) {
        prevVertex = v;
    }

    app.graph.Node2 getNextVertex() {
        return nextVertex;
    }

    void setNextVertex(app.graph.Node2 v) {
        nextVertex = v;
    }

    // Moves the record's edge onto the end points of e and takes e out of the layout graph.
    void attachTo(AbstractGraphLayout layout, app.graph.Edge e) {
        link = e;
        // The record's edge takes e's end points and is reinserted, then e is removed, so the
        // record's edge stands in for e.
        layout.changeEdge(edge, e.source(), e.target());
        layout.reInsertEdge(edge);
        layout.removeEdge(e);
    }

    // Restores the attached edge with the bends of the record's edge and returns the record's edge to its end points.
    void release(AbstractGraphLayout layout) {
        if(link != null) {
            layout.reInsertEdge(link);
            // Bends are copied while the record's edge still runs between e's end points, before
            // it is moved back and removed.
            layout.setEdgeBends(link, layout.getEdgeBendsWithEnds(edge));
            layout.changeEdge(edge, startVertex, endVertex);
            layout.removeEdge(edge);
            // Clearing link means a repeated release call changes nothing.
            link = null;
        }
    }

    app.graph.Edge getLink() {
        // link_t is kept apart from the link used by attachTo and release; these accessors never
        // affect that pair.
        return link_t;
    }

    void setLink(app.graph.Edge l) {
        link_t = l;
    }

    static app.graph.Node2 startVertexOf(SegmentRecord s) {
        return s.startVertex;
    }

    static app.graph.Node2 endVertexOf(SegmentRecord s) {
        return s.endVertex;
    }

    private final app.graph.Node2 startVertex, endVertex;
    private app.graph.Edge edge;
    private NodeChain leftLink;
    private NodeChain rightLink;
    private app.graph.Node2 prevVertex;
    private app.graph.Node2 nextVertex;
    private app.graph.Edge link; // edge attached by attachTo
    private app.graph.Edge link_t;
    private FixableFlag weight;
    private FixableFlag altWeight;
}
