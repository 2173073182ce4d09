package app.layout.tree;

import java.util.List;

import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Base of the placers that work in the frame of a placement config. While place runs, boxes holds
 * the node shapes, mirrorBoxes the finished subtree shapes, layout the graph and nodes the
 * wrappers made in that call.
 */
public abstract class AbstractNodePlacer implements NodePlacer {
    /**
     * Ends the placement loops early when not 0.
     */
    static int mask;

    private final PlacementConfig config;

    protected NodeMap boxes;

    protected NodeMap mirrorBoxes;

    protected AbstractGraphLayout layout;

    protected List nodes;

    protected AbstractNodePlacer(PlacementConfig config) {
        this.config = config;
    }

    public PlacementConfig getConfig() {
        return this.config;
    }

    public PlacementConfig getPlacementConfig() {
        return getConfig();
    }

    /**
     * A wrapper of the node's own shape.
     */
    protected NodeWrapper getNodeData(Node2 node) {
        return record(new NodeWrapper(this.config, (LayoutResult) this.boxes.get(node)));
    }

    /**
     * A wrapper of the node's subtree shape.
     */
    protected NodeWrapper getWrapper(Node2 node) {
        return record(new NodeWrapper(this.config, (LayoutResult) this.mirrorBoxes.get(node)));
    }

    private NodeWrapper record(NodeWrapper wrapper) {
        if (this.nodes != null) {
            this.nodes.add(wrapper);
        }
        return wrapper;
    }

    protected abstract byte computeSide(Node2 node);

    protected abstract NodeWrapper createNodeWrapper(Node2 node, byte side);
}
