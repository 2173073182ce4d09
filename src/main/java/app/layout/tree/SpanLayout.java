package app.layout.tree;

import app.layout.AbstractGraphLayout;
import app.graph.Node2;

/**
 * The span a node of class 4 leaves between its children: the width of the child the layout
 * state holds, doubled for a primary mark. The layout solver writes the NodeMark of each node
 * into a map registered under KEY.
 */
class SpanLayout {
    static final Object KEY = "app.layout.tree.SpanLayout.KEY";

    double create(Node2 child, int nodeClass, boolean primary) {
        double width = ((AbstractGraphLayout) child.getGraph()).getWidth(child);
        return primary ? 2 * width : width;
    }
}
