package app.layout;

import app.graph.IntMap;

/**
 * Writes a partition index into the caller's IntMap.
 */
public interface PartitionStrategy {

    /**
     * Determine partition indices for the specified layout graph.
     * 
     * @param layout the layout graph.
     * @param partitionIndices receives the partition indices.
     */
    public void assign(AbstractGraphLayout layout, IntMap partitionIndices);
}
