package app.layout.tree;

import app.layout.NodeLayout;

/**
 * The size of a node box seen in a frame turned by the given quarter turns: an odd number of turns
 * swaps width and height.
 */
class NodeExtent {
    private final double width;
    private final double height;

    NodeExtent(int quarterTurns, NodeLayout box) {
        boolean swapped = (quarterTurns & 1) != 0;
        this.width = swapped ? box.getHeight() : box.getWidth();
        this.height = swapped ? box.getWidth() : box.getHeight();
    }

    double getWidth() {
        return this.width;
    }

    double getHeight() {
        return this.height;
    }
}
