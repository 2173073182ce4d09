package app.layout.tree;

import app.layout.AbstractGraphLayout;

/**
 * The graph the offsets of a routing pass belong to.
 */
class OffsetContext {
    private final AbstractGraphLayout layout;

    OffsetContext(AbstractGraphLayout layout) {
        this.layout = layout;
    }

    static AbstractGraphLayout layoutOf(OffsetContext context) {
        return context.layout;
    }
}
