package app.layout2;

class ItemHolder extends NodeKind {
    ItemHolder(diagram.graph.Edge holdee, diagram.geom.PathSegment ps) {
        // Passes kind code 2 to NodeKind; the bounds are taken from the segment once, at
        // construction.
        super((byte)2);
        item = holdee;
        source = ps;
        sourceNode = ps.getBounds();
    }

    public diagram.geom.PathSegment getSource() {
        return source;
    }

    public Object payload() {
        return item;
    }

    public diagram.geom.DoubleRect getSourceNode() {
        return sourceNode;
    }

    private final diagram.graph.Edge item;
    private final diagram.geom.PathSegment source;
    private final diagram.geom.DoubleRect sourceNode;
}
