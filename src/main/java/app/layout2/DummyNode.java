/*
 * Stands for one cell of a row-and-column grid and holds a rectangle that also serves as its
 * bounds; PairMarker reads its row and column to mark conflicts.
 */
package app.layout2;

class DummyNode extends NodeKind {
    private final int row;

    private final int column;

    private final app.geom.DoubleRect node;

    DummyNode(int row, int column, app.geom.DoubleRect node) {
        super(NodeKind.KIND_DUMMY);
        this.column = column;
        this.row = row;
        this.node=node;
    }

    /**
     * Carries no payload and always returns null.
     */
    public Object payload() {
        return null;
    }

    public app.geom.DoubleRect getNode() {
        return node;
    }

    public app.geom.DoubleRect getBounds() {
        return getNode();
    }

    static int getRow(DummyNode dummy) {
        return dummy.row;
    }

    static int getColumn(DummyNode dummy) {
        return dummy.column;
    }

}
