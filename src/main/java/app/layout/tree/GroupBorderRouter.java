package app.layout.tree;

import app.graph.Edge;
import app.graph.IntMap;

/**
 * Tells tree edges from the others by a map from each node to the node of its equivalence set
 * that stands for it, as LayoutEngine.groupEquivalent fills it.
 */
class GroupBorderRouter {
    /**
     * True when neither end of the edge stands in for, or is stood in for by, another node.
     */
    static boolean isTreeMarked(Edge edge, IntMap representatives) {
        return standsAlone(edge.source(), representatives) && standsAlone(edge.target(), representatives);
    }

    private static boolean standsAlone(app.graph.Node2 node, IntMap representatives) {
        Object representative = representatives.get(node);
        return representative == null || representative == node;
    }
}
