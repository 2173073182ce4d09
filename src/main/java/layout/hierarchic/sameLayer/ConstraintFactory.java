/*
 * Contract for creating constraints between nodes: plain pairs, edge-indexed pairs, offset ranges
 * and orderings. Constraints are then fetched, removed or released by id. MEMENTO_KEY is a fixed
 * string key for a memento that getMemento returns.
 */
package layout.hierarchic.sameLayer;

public interface ConstraintFactory {
    static Object mementoKey() {
        return "y.layout.hierarchic.incremental.LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY";
    }

    /**
     * Evaluated once when the interface is initialized.
     */
    Object MEMENTO_KEY = mementoKey();

    Object getMemento();

    void clear();

    Constraint addConstraint(Object nodeA, Object nodeB);

    Constraint addPairIndexed(Object nodeA, Object nodeB, int edgeIndex);

    Constraint addRangeConstraint(Object nodeA, Object nodeB, int offsetFrom, int offsetTo);

    Constraint addPairConstraint(Object nodeA, Object nodeB);

    Constraint addIndexedConstraint(Object node, Object associated, int edgeIndex);

    Constraint addPairRange(Object nodeA, Object nodeB, int offsetFrom, int offsetTo);

    Constraint addOrderedConstraint(Object node, Object ordered);

    Constraint getConstraint(Object id);

    Constraint removeConstraint(Object id);

    void release(Object id);
}
