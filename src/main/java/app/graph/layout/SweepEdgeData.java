/*
 * Keeps one edge's sweep state bound to a SweepNode. Construction registers the edge with the
 * node, and the cursor it gets back is the position that a later release removes from the node's
 * outgoing edges. The static accessors let package code read and change the weight, index, node
 * and position.
 */
package app.graph.layout;

import app.graph.Edge;
import app.graph.PointCursor;

/**
 * Record for an edge of a {@link SweepNode}: its node, index, list position and weight.
 * <p/>
 * Not immutable: weight and position can change.
 */
class SweepEdgeData
{
    private final SweepNode node;
    private final int index;
    private PointCursor position;
    private double weight;

    private SweepEdgeData(Edge edge, SweepNode node, int index)
    {
        this.node = node;
        this.index = index;
        // Replacing this cursor through setPosition changes which entry release removes.
        position = node.addInEdge(edge);
    }

    private void release()
    {
        node.removeOutEdge(position);
    }

    SweepEdgeData(Edge edge, SweepNode node, int index, AccessMarker tag)
    {
        this(edge, node, index);
    }

    static double setWeight(SweepEdgeData edgeData, double weight) {
        return edgeData.weight = weight;
    }

    static double getWeight(SweepEdgeData edgeData) {
        return edgeData.weight;
    }

    static int getIndex(SweepEdgeData edgeData) {
        return edgeData.index;
    }

    static PointCursor setPosition(SweepEdgeData edgeData, PointCursor position) {
        return edgeData.position = position;
    }

    static SweepNode getNode(SweepEdgeData edgeData) {
        return edgeData.node;
    }

    static void releaseEdge(SweepEdgeData edgeData) {
        edgeData.release();
    }

}
