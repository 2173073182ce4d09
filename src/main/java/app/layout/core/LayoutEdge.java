package app.layout.core;

/**
 * A pair of layout nodes whose boxes overlap, joined by {@link LayoutData#connect}.
 */
class LayoutEdge {
    private final LayoutNode source;
    private final LayoutNode target;

    LayoutEdge(LayoutNode source, LayoutNode target) {
        this.source = source;
        this.target = target;
    }

    LayoutNode getSource() {
        return source;
    }

    LayoutNode getTarget() {
        return target;
    }

    LayoutNode opposite(LayoutNode node) {
        return node == source ? target : source;
    }
}
