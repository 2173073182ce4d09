/*
 * Wraps an edge and a path segment as a NodeKind of kind 2. The segment's bounds are read once in
 * the constructor. payload returns the edge, and getBounds returns those cached bounds.
 */
package app.layout2;

class ItemHolder extends NodeKind {
    ItemHolder(app.graph.Edge holdee, app.geom.PathSegment ps) {
        super((byte)2);
        item = holdee;
        source = ps;
        sourceNode = ps.getBounds();
    }

    public app.geom.PathSegment getSource() {
        return source;
    }

    public Object payload() {
        return item;
    }

    public app.geom.DoubleRect getSourceNode() {
        return sourceNode;
    }

    public app.geom.DoubleRect getBounds() {
        return getSourceNode();
    }

    private final app.graph.Edge item;
    private final app.geom.PathSegment source;
    private final app.geom.DoubleRect sourceNode;
}
