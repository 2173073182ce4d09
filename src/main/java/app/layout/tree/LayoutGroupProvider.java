package app.layout.tree;

import app.util.ForwardingMap;

/**
 * Stands in for the layout group provider while the multi-parent helper has added its extra
 * node: the extra node belongs to no group, any other node to the group the replaced provider
 * gives.
 */
class LayoutGroupProvider extends ForwardingMap {
    private final LayoutEngine engine;

    LayoutGroupProvider(LayoutEngine engine) {
        this.engine = engine;
    }

    public Object get(Object key) {
        return key == LayoutEngine.getRootNode(this.engine) ? null : LayoutEngine.getSavedValue(this.engine).get(key);
    }
}
