package app.layout.tree;

import app.graph.IntMap;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;

/**
 * Makes the layout state of the layout solver.
 */
class StateFactory {
    /**
     * The state of the graph, whose flagged nodes are those the modes map marks, with the class of
     * each node. The roots are not needed by the state.
     */
    LayoutState create(AbstractGraphLayout graph, NodeCollection roots, IntMap modes, IntMap classes, PlacementContext context) {
        LayoutState state = new LayoutState(graph, modes, context);
        state.classes = classes;
        return state;
    }
}
