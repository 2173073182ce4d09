package app.layout.tree;

import app.graph.Consumer;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Placer of the multi-parent helper: before the wrapped placer places a node that a group of
 * hidden siblings is keyed by, the node's shape grows to the right by the room those siblings
 * take in a row, SPACING apart. The config is the frame of the wrapped placer.
 */
class GraphHolder implements NodePlacer {
    /**
     * Distance between the members of a group in their row.
     */
    static final double SPACING = 15.0d;

    private final LayoutEngine engine;
    private final NodePlacer inner;
    private final PlacementConfig config;

    GraphHolder(LayoutEngine engine, NodePlacer inner, PlacementConfig config) {
        this.engine = engine;
        this.inner = inner;
        this.config = config;
    }

    static LayoutEngine getEngine(GraphHolder holder) {
        return holder.engine;
    }

    public void setupNode(Node2 node, Consumer modes) {
        this.inner.setupNode(node, modes);
    }

    public LayoutCallback createContext(PlacementContext context, AbstractGraphLayout graph, Node2 node) {
        return this.inner.createContext(context, graph, node);
    }

    public LayoutResult place(NodeMap nodeShapes, NodeMap subtreeShapes, AbstractGraphLayout graph, Node2 node, byte mode) {
        NodeCollection group = (NodeCollection) LayoutEngine.getGroups(this.engine).get(node);
        LayoutResult own = (LayoutResult) nodeShapes.get(node);
        if (group != null) {
            double width = own.getMaxX() - own.getMinX();
            double height = own.getMaxY() - own.getMinY();
            for (NodeCursor nc = group.cursor(); nc.ok(); nc.next()) {
                if (nc.node() != node) {
                    width += SPACING + graph.getWidth(nc.node());
                    height = Math.max(height, graph.getHeight(nc.node()));
                }
            }
            own.setBounds(own.getMinX(), own.getMinY(), width, height);
        }
        return this.inner.place(nodeShapes, subtreeShapes, graph, node, mode);
    }
}
