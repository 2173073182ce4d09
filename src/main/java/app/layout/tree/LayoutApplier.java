/*
 * Assigns each node of a subtree to a Layer and records the assignment in a node map stored on the
 * layout under TreePlacer.KEY. apply does nothing if the root already has a layer. Otherwise it
 * creates the map if it is absent and walks breadth-first from the root, putting the root in a new
 * layer 0 and each other node in its parent's child layer. release disposes and clears the map
 * only when this instance created it.
 */
package app.layout.tree;

import app.layout.AbstractGraphLayout;
import app.graph.Edge;
import app.graph.Group;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.graph.Consumer;

class LayoutApplier implements LayoutCallback {
    private PlacementContext store;
    private final AbstractGraphLayout context;
    private final Node2 root;
    private double spacing;
    /**
     * Non-null only while this instance owns the layer map it created, which tells release whether
     * to dispose it.
     */
    private IntMap pendingSet;
    private final TreePlacer owner;

    LayoutApplier(TreePlacer owner, PlacementContext z, AbstractGraphLayout context, Node2 node) {
        this.owner = owner;
        this.store = z;
        this.context = context;
        this.root = node;
    }

    @Override
    public void apply(Consumer placers, Consumer modes, Consumer values) {
        NodeMap layers = this.context.getNodeMap(TreePlacer.KEY);
        if (layers != null && layers.get(this.root) != null) {
            return;
        } else {
            if (layers == null) {
                layers = this.pendingSet = this.context.createNodeMap();
                this.context.setNodeMap(TreePlacer.KEY, layers);
            }

            this.buildLayer(layers, placers);
        }
    }

    LayerBuilder buildLayer(NodeMap layers, Consumer placers) {
        LayerBuilder layerBuilder = new LayerBuilder(this.owner, this.context);
        // Spacing is copied into the builder here, so setSpacing must be called before apply to
        // have an effect.
        layerBuilder.setSpacing(this.spacing);
        NodeCollection processQueue = new NodeCollection();

        processQueue.add(this.root);

        while(processQueue.size() > 0) {
            Node2 next = processQueue.removeFirst();
            Layer layer;
            // A parent is dequeued and mapped before its children are enqueued, so its layer is
            // already in the map.
            if (next != this.root && next.parentEdge() != null) {
                Layer parentLayer = (Layer)layers.get(next.parentEdge().getSource());
                layer = parentLayer.getChildLayer();
            } else {
                layer = layerBuilder.createLayer(0);
            }

            LayoutResult result = this.store.valueOf(next);
            layer.add(next, new NodeWrapper(this.owner.config, result), this.owner.config);
            ((Group)layers).put(next, layer);
            NodePlacer placer = this.lookupNode(placers, next);
            // A node whose placer is not a TreePlacer, or belongs to another group, still gets a
            // layer, but its children are not enqueued.
            if (placer instanceof TreePlacer) {
                TreePlacer sub = (TreePlacer)placer;
                // descend only into subtrees placed by a placer of the same group
                if (this.owner.getGroup().equals(sub.getGroup())) {
                    Edge outEdge;
                    for (outEdge = next.firstOutEdge(); outEdge != null; outEdge = outEdge.nextEdge()) {
                        processQueue.add(outEdge.getTarget());
                    }
                }
            }
        }

        return layerBuilder;
    }

    /**
     * Falls back to the store's default placer when the map holds no NodePlacer for the node.
     */
    private NodePlacer lookupNode(NodeMap placers, Node2 node) {
        Object strategyCandidate = placers.get(node);
        return (strategyCandidate instanceof NodePlacer) ? (NodePlacer) strategyCandidate : this.store.defaultPlacer();
    }

    @Override
    public void release() {
        if (this.pendingSet != null) {
            this.context.disposeNodeMap(this.pendingSet);
            this.context.clearNodeMap(TreePlacer.KEY);
            this.pendingSet = null;
        }

    }

    public double getSpacing() {
        return this.spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }
}
