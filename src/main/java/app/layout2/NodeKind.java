/*
 * Base for layout items that carry one of four fixed kind codes, which PairMarker reads to tell
 * dummies and ports apart.
 */
package app.layout2;

abstract class NodeKind implements app.geom.BoundsProvider {
    static final byte KIND_REAL = 0;

    static final byte KIND_BEND = 1;

    static final byte KIND_PORT = 2;

    static final byte KIND_DUMMY = 3;

    private final byte kind;

    public abstract Object payload();

    NodeKind(byte kind) {
        this.kind = kind;
    }

    public byte getKind() {
        return kind;
    }
}
