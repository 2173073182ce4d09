package app.layout.tree;

import app.graph.Node2;
import app.graph.NodeCollection;

/**
 * A layer of a LayerBuilder: the nodes put in it, and the height of the highest of them.
 */
class Layer {
    private final LayerBuilder builder;
    private final int level;
    private final NodeCollection nodes = new NodeCollection();
    private double height;

    Layer(LayerBuilder builder, int level) {
        this.builder = builder;
        this.level = level;
    }

    /**
     * Puts the node, whose box the wrapper holds, in the layer.
     */
    void addNode(Node2 node, NodeWrapper wrapper, PlacementConfig config) {
        this.nodes.add(node);
        this.height = Math.max(this.height, new NodeWrapper(config, wrapper.getResult()).getHeight());
    }

    void add(Node2 node, NodeWrapper wrapper, PlacementConfig config) {
        addNode(node, wrapper, config);
    }

    int getLevel() {
        return this.level;
    }

    double getHeight() {
        return this.height;
    }

    /**
     * The layer below this one.
     */
    Layer getChildLayer() {
        return this.builder.getLayer(this.level + 1);
    }

    double getTop() {
        return this.builder.topOf(this.level);
    }
}
