/*
 * Swaps in the left or right placer of a LeftRightNodePlacer for one node's children while that
 * node is laid out. apply saves each child's placer before replacing it, and release restores
 * them, so apply must come first.
 */
package app.layout.tree;

import app.graph.Consumer;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Hands the children of a node the left or right placer of its LeftRightNodePlacer, by the side
 * each child goes to; release puts their former placers back.
 */
class LeftRightContext implements LayoutCallback {
    private final LeftRightNodePlacer placer;
    private final AbstractGraphLayout layout;
    private final Node2 node;
    private Consumer placers;
    private NodeCollection children;
    private Object[] previous;

    LeftRightContext(LeftRightNodePlacer placer, AbstractGraphLayout layout, Node2 node) {
        this.placer = placer;
        this.layout = layout;
        this.node = node;
    }

    public void apply(Consumer placers, Consumer modes, Consumer values) {
        this.placers = placers;
        NodeCollection left = this.placer.collectLeftNodes(this.node, this.layout);
        this.children = new NodeCollection(left);
        this.children.addAll(this.placer.collectRightNodes(this.node, this.layout));
        // previous is indexed by each child's position in children's cursor order, which release
        // walks again.
        this.previous = new Object[this.children.size()];
        int i = 0;
        for (NodeCursor nc = this.children.cursor(); nc.ok(); nc.next(), i++) {
            Node2 child = nc.node();
            this.previous[i] = placers.get(child);
            // Children in the left set get the left placer; all others get the right one.
            NodePlacer side = left.contains(child) ? this.placer.getLeftPlacer() : this.placer.getRightPlacer();
            // With a null side placer the child keeps its own, which release writes back
            // unchanged.
            if (side != null) {
                placers.set(child, side);
            }
        }
    }

    public void release() {
        if (this.children != null) {
            int i = 0;
            for (NodeCursor nc = this.children.cursor(); nc.ok(); nc.next(), i++) {
                this.placers.set(nc.node(), this.previous[i]);
            }
            // Clearing children makes a repeated release do nothing.
            this.children = null;
        }
    }
}
