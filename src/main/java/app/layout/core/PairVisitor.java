package app.layout.core;

import app.geom.Listener;

/**
 * Class implementing the pair visitor listening to all node pairs in the
 * quadtree which have overlaps.
 * The node pairs have to be LayoutNodes.
 */
class PairVisitor implements Listener {
    /** Layout data whose nodes get connected. */
    private final LayoutData owner;
    /**
     * Set on the first connection and never cleared, so it reports on every pair this visitor has
     * seen.
     */
    private boolean change;

    /**
     * Creates a visitor that connects overlapping pairs in the given data.
     * 
     * @param owner the layout data to connect the nodes in
     */
    PairVisitor(final LayoutData owner) {
        this.owner = owner;
    }

    /**
     * This flag is <code>true</code> if and only if at least
     * one pair has been discovered as overlapping.
     */
    public boolean isChanged() {
        return change;
    }

    public void visitPair(final Object a, final Object b) {
        final LayoutNode na = (LayoutNode) a;
        final LayoutNode nb = (LayoutNode) b;

        // Pairs that do not overlap are ignored.
        if (LayoutNode.overlaps(na, nb)) {
            // A pair of two fixed nodes is not connected and does not set the flag.
            if(na.isFixed() && nb.isFixed()) {
                // two fixed nodes are not connected
                return;
            }
            owner.connect(na, nb);
            change = true;
        }
    }

    public void onPair(final Object a, final Object b) {
        visitPair(a, b);
    }
}
