package app.layout.tree;

/**
 * Placer that puts a node's children in a row below it, extent apart, and centres the node over
 * them. The layout solver reads the nodes marked true in a map registered under KEY as headers:
 * the other children of a header's parent are grouped while the nodes are classified.
 */
class ExtentHolder extends ChildCenteringLayout {
    static final Object KEY = "app.layout.tree.ExtentHolder.KEY";

    void setExtent(double extent) {
        this.spacing = extent;
    }
}
