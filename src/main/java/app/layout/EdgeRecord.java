package app.layout;

import app.graph.Edge;

/**
 * Ties a helper edge of a LabelMapping to the edge whose end it reroutes. A reversed record
 * reroutes the source end: its helper runs from the port to the frame, so its path, read
 * backwards, continues the edge's path toward the source node.
 */
final class EdgeRecord {
    private final Edge otherEdge;
    private final boolean reversed;

    EdgeRecord(Edge otherEdge, boolean reversed) {
        this.otherEdge = otherEdge;
        this.reversed = reversed;
    }

    static boolean isReversed(EdgeRecord record) {
        return record.reversed;
    }

    static Edge otherEdge(EdgeRecord record) {
        return record.otherEdge;
    }
}
