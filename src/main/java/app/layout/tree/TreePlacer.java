package app.layout.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Placer that puts the nodes it places in layers: each node's top is the top of its layer and its
 * children go in a row below it, spacing apart, centred under it. Layers lie spacing apart and are
 * as high as their highest node. They are built per root by depth (the root's subtree as far as
 * TreePlacers of the same group place it), or with leavesAtBottom for the whole graph by height,
 * so that every leaf lies in the last layer. The layer of each node is published under KEY while
 * the layout runs.
 */
public class TreePlacer implements NodePlacer {
    /**
     * Key of the node to Layer provider.
     */
    public static final Object KEY = "app.layout.tree.TreePlacer.KEY";

    final PlacementConfig config = PlacementConfig.DEFAULT;

    private final double spacing;

    private final boolean leavesAtBottom;

    public TreePlacer(double spacing, boolean leavesAtBottom) {
        this.spacing = spacing;
        this.leavesAtBottom = leavesAtBottom;
    }

    /**
     * Placers of equal spacing and leavesAtBottom form one group; subtrees placed by placers of
     * one group share their layers.
     */
    Object getGroup() {
        return Arrays.asList(new Object[] {Double.valueOf(this.spacing), Boolean.valueOf(this.leavesAtBottom)});
    }

    public void setupNode(Node2 node, Consumer modes) {
    }

    public LayoutCallback createContext(PlacementContext context, AbstractGraphLayout graph, Node2 node) {
        if (this.leavesAtBottom) {
            // the layers of the whole graph are built once, for the first node placed here
            if (graph.getDataProvider(KEY) != null) {
                return null;
            }
            LayerPlacer builder = new LayerPlacer(this, context, graph, node);
            builder.setSpacing(this.spacing);
            return builder;
        }
        LayoutApplier builder = new LayoutApplier(this, context, graph, node);
        builder.setSpacing(this.spacing);
        return builder;
    }

    public LayoutResult place(NodeMap nodeShapes, NodeMap subtreeShapes, AbstractGraphLayout graph, Node2 node, byte mode) {
        NodeMap layers = graph.getDataProvider(KEY);
        LayoutResult own = (LayoutResult) nodeShapes.get(node);
        own.translate(0, ((Layer) layers.get(node)).getTop() - own.getNodeTop());
        List children = new ArrayList();
        double cursor = 0;
        for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            LayoutResult child = (LayoutResult) subtreeShapes.get(e.target());
            LayoutResult childNode = (LayoutResult) nodeShapes.get(e.target());
            child.translate(cursor - child.getMinX(), ((Layer) layers.get(e.target())).getTop() - childNode.getNodeTop());
            cursor = child.getMaxX() + this.spacing;
            children.add(child);
        }
        double shift = own.getX() - (cursor - this.spacing) * 0.5;
        for (int i = 0; i < children.size(); i++) {
            LayoutResult child = (LayoutResult) children.get(i);
            child.translate(shift, 0);
            own.merge(child);
        }
        return own;
    }
}
