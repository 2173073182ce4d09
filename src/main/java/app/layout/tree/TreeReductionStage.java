package app.layout.tree;

import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.util.GraphHider;

/**
 * Lets a tree layouter, its core layouter, lay out a graph that is a forest once the edges marked
 * by the NON_TREE_EDGES_DPKEY provider are left out. The marked edges are hidden while the core
 * layouter runs and then get a straight path from border to border.
 */
public class TreeReductionStage extends DelegatingLayoutStage {
    /**
     * Key of the edge to boolean provider that marks the edges that are not part of the tree.
     */
    public static final Object NON_TREE_EDGES_DPKEY = "app.layout.tree.TreeReductionStage.NON_TREE_EDGES_DPKEY";

    public TreeReductionStage(Keys coreLayouter) {
        super(coreLayouter);
    }

    public Keys getCoreLayouter() {
        return getDelegate();
    }

    public boolean canLayout(AbstractGraphLayout graph) {
        GraphHider hider = new GraphHider(graph);
        hider.hideEdges(nonTreeEdges(graph));
        boolean valid = canLayoutDelegate(graph);
        hider.unhideAll();
        return valid;
    }

    public void doLayout(AbstractGraphLayout graph) {
        EdgeGroup hidden = nonTreeEdges(graph);
        GraphHider hider = new GraphHider(graph);
        hider.hideEdges(hidden);
        try {
            doLayoutDelegate(graph);
        } finally {
            hider.unhideAll();
        }
        for (EdgeCursor ec = hidden.edges(); ec.ok(); ec.next()) {
            BusRouteGeometry.route(graph, ec.edge(), false);
        }
    }

    /**
     * The edges the NON_TREE_EDGES_DPKEY provider marks, none without the provider.
     */
    private static EdgeGroup nonTreeEdges(AbstractGraphLayout graph) {
        NodeMap marks = graph.getDataProvider(NON_TREE_EDGES_DPKEY);
        return marks == null ? new EdgeGroup() : new EdgeGroup(graph.edges(), marks);
    }
}
