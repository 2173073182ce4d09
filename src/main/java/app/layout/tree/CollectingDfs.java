package app.layout.tree;

import app.algo.DepthFirstSearch;
import app.graph.Node2;
import app.graph.NodeCollection;

/**
 * Collects the nodes of a layer placer's graph in the order the search reaches them.
 */
class CollectingDfs extends DepthFirstSearch {
    private final NodeCollection nodes;

    CollectingDfs(LayerPlacer placer, NodeCollection nodes) {
        this.nodes = nodes;
    }

    protected void visit(Node2 node, int number) {
        this.nodes.add(node);
    }
}
