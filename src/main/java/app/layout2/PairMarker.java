/*
 * Marks cells in a shared conflict table for the pairs reported to onPair.
 */
package app.layout2;

class PairMarker implements app.geom.Listener {

    private final boolean[][] conflicts;

    public PairMarker(boolean[][] conflicts) {
        this.conflicts = conflicts;
    }

    public void onPair(Object o1, Object o2) {
        markConflict(o1, o2);
    }

    /**
     * Only pairs with exactly one dummy count; a port partner marks the cell only if its source
     * overlaps the dummy's rectangle, and any other kind marks it regardless. Both arguments must
     * be NodeKind instances.
     */
    public void markConflict(Object o1, Object o2) {

        NodeKind fst = (NodeKind) o1;
        NodeKind snd = (NodeKind) o2;
        boolean firstIsDummy = fst.getKind() == NodeKind.KIND_DUMMY;
        if (firstIsDummy != (snd.getKind() == NodeKind.KIND_DUMMY)) {
            DummyNode dn = (DummyNode) (firstIsDummy ? fst : snd);
            NodeKind pn = firstIsDummy ? snd : fst;
            if (pn.getKind() == NodeKind.KIND_PORT) {
                if (!((ItemHolder) pn).getSource().intersects(dn.getNode())) {
                    return;
                }
            }
            conflicts[DummyNode.getRow(dn)][DummyNode.getColumn(dn)] = true;

        }

    }

}
