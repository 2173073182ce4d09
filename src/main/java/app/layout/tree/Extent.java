package app.layout.tree;

import app.layout.NodeLayout;

/**
 * The interval a node box covers on the first axis of a placement config.
 */
class Extent {
    private final Bounds bounds;

    Extent(PlacementConfig config, NodeLayout box) {
        this.bounds = new Bounds(box);
        this.bounds.setFromTransformed(config, this.bounds);
    }

    double start() {
        return this.bounds.getLeft();
    }

    double length() {
        return this.bounds.getWidth();
    }
}
