/*
 * Bundles the node and edge data of one layout run with a LayoutState prepared for it.
 */
package app.layout2;

import java.util.Map;

import app.layout.AbstractGraphLayout;

final class LayoutContext {
    Object owner;

    app.graph.NodeMap nodeMap;

    app.graph.IntMap edgeMap;

    int mode;

    app.graph.Node2[] nodes;

    app.graph.Node2[] edges;

    Map nodeIndex;

    Map edgeIndex;

    app.graph.Edge[] arcs;

    LayoutState state = new LayoutState();

    AbstractGraphLayout graph;

    /**
     * The settings reach the state before initialize, and the state is disabled before compute, so
     * compute runs during construction; edgeMap is always a new map created by the graph.
     */
    public LayoutContext(Settings settings, Object owner, AbstractGraphLayout graph, app.graph.IntMap nodeMap, int mode,
            app.graph.Node2[] nodes, app.graph.Node2[] edges, Map nodeIndex, Map edgeIndex) {
        state.setSettings(settings);
        this.graph = graph;
        this.nodeMap = nodeMap;
        this.mode = mode;
        this.owner = owner;
        this.edgeIndex = edgeIndex;
        this.nodeIndex = nodeIndex;
        this.nodes = nodes;
        this.edges = edges;
        edgeMap = graph.createIntMap();
        state.initialize(graph, nodeMap, mode);
        state.setEnabled(false);
        state.compute();
    }
}
