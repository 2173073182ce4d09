/*
 * Holds two string keys for per-node data lookups and two limits on how many nodes may sit before
 * and after a bus. Both limits start at 0 and can never be negative.
 */
package layout.hierarchic.sameLayer;

public class BusDescriptor {
    public static final Object rootOffsetDpKey = "y.layout.incremental.BusDescriptor.ROOT_OFFSET_DPKEY";
    public static final Object placeBeforeBusDpKey = "y.layout.incremental.BusDescriptor.PLACE_BEFORE_BUS_DPKEY";
    private int maxNodesBefore;
    private int maxNodesAfter;

    public int getMaxNodesBefore() {
        return this.maxNodesBefore;
    }

    /**
     * A negative count throws IllegalArgumentException before the assignment, so the stored value
     * is left unchanged; 0 is accepted.
     */
    public void setMaxNodesBefore(int maxNumberOfNodesBeforeBus) {
        try {
            if (maxNumberOfNodesBeforeBus < 0) {
                throw new IllegalArgumentException("Maximum nodes before bus value must not be negative.");
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }

        this.maxNodesBefore = maxNumberOfNodesBeforeBus;
    }

    public int getMaxNodesAfter() {
        return this.maxNodesAfter;
    }

    /**
     * Same rule as setMaxNodesBefore: a negative value is rejected and the old value stays in
     * place.
     */
    public void setMaxNodesAfter(int maxNumberOfNodesAfterBus) {
        try {
            if (maxNumberOfNodesAfterBus < 0) {
                throw new IllegalArgumentException("Maximum nodes after bus value must not be negative.");
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }

        this.maxNodesAfter = maxNumberOfNodesAfterBus;
    }
}
