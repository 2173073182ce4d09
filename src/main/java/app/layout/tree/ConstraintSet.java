package app.layout.tree;

/**
 * Constraints a placer puts on the shapes of two wrappers. Index 0 belongs to the first wrapper and
 * holds the sides where its parent edge may enter, as FixableFlag codes: bind top (1), fix bottom
 * (2), restrict right (4), require left (8). Index 1 belongs to the second wrapper and holds its
 * alignment over its children: seal the start, fix the end, anything else the centre. The
 * boolean marks a constraint as strong. A wrapper's commit hands the constraints to its shape.
 */
class ConstraintSet {
    static final int BIND = 1;
    static final int FIX = 2;
    static final int RESTRICT = 4;
    static final int REQUIRE = 8;
    static final int SEAL = 16;
    static final int RELAX = 32;
    /**
     * Marks a mask whose constraints are strong.
     */
    static final int STRONG = 64;

    private final int[] masks = new int[2];

    ConstraintSet(NodeWrapper first, NodeWrapper second) {
        first.setConstraints(this, 0);
        second.setConstraints(this, 1);
    }

    int getMask(int index) {
        return this.masks[index];
    }

    private void add(int index, int bit, boolean strong) {
        this.masks[index] |= bit | (strong ? STRONG : 0);
    }

    void bind(int index) {
        bind(index, false);
    }

    void bind(int index, boolean strong) {
        add(index, BIND, strong);
    }

    void fix(int index) {
        fix(index, false);
    }

    void fix(int index, boolean strong) {
        add(index, FIX, strong);
    }

    void restrict(int index, boolean strong) {
        add(index, RESTRICT, strong);
    }

    void require(int index, boolean strong) {
        add(index, REQUIRE, strong);
    }

    void seal(int index) {
        add(index, SEAL, false);
    }

    void relax(int index) {
        add(index, RELAX, false);
    }
}
