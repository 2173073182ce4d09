/*
 * Declares a constant string key, filled once from mementoKey(), and methods that add, remove and
 * clear ordering constraints between objects.
 */
package layout.hierarchic.sameLayer;

public interface SequenceConstraintsMementoKey {
    /**
     * Interface fields are implicitly static and final, so this is set once when the interface is
     * initialized.
     */
    Object memento = mementoKey();

    static Object mementoKey() {
        return "y.layout.hierarchic.incremental.SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY";
    }

    Object getMemento();

    void clear();

    void addConstraint(Object first, Object second);

    void addPairConstraint(Object first, Object second);

    void removeConstraint(Object item);

    void release(Object item);

    void addOrderedPair(Object first, Object second);

    void addOrderedConstraint(Object first, Object second);

    void removeOrderedPair(Object item);

    void unregister(Object item);
}
