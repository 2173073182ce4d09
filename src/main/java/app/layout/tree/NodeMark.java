package app.layout.tree;

/**
 * The class the layout solver gave a node, kept under SpanLayout.KEY.
 */
class NodeMark {
    final int mode;

    NodeMark(int mode) {
        this.mode = mode;
    }
}
