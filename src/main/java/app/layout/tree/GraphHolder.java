package app.layout.tree;

import app.graph.Consumer;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Placer of the multi-parent helper. A node that a group of hidden members is keyed by stands for
 * its whole group: before the wrapped placer places it, its size in the graph and the shape the
 * placer reads for it (kept in the helper's cache) take the room the group takes in a row, SPACING
 * apart, so that the node's children and parent are placed around the whole cell. The node's own
 * shape moves with the cell. The config is the frame of the wrapped placer.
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
        if (group == null) {
            return this.inner.place(new NodeShapeLookup(this, nodeShapes), subtreeShapes, graph, node, mode);
        }
        LayoutResult own = (LayoutResult) nodeShapes.get(node);
        double width = own.getNodeWidth();
        double height = own.getNodeHeight();
        for (NodeCursor nc = group.cursor(); nc.ok(); nc.next()) {
            if (nc.node() != node) {
                width += SPACING + graph.getWidth(nc.node());
                height = Math.max(height, graph.getHeight(nc.node()));
            }
        }
        LayoutResult cell = new LayoutResult(node, width, height);
        LayoutEngine.getCache(this.engine).put(node, cell);
        graph.setSize(node, width, height);
        LayoutResult result = this.inner.place(new NodeShapeLookup(this, nodeShapes), subtreeShapes, graph, node, mode);
        own.translate(cell.getNodeLeft() - own.getNodeLeft(), cell.getNodeTop() - own.getNodeTop());
        cell.merge(own);
        return result != null ? result : cell;
    }
}
