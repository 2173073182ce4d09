package app.layout;

import app.graph.IntMap;
import app.algo.PartitionAssigner;
import app.algo.GraphConnectivity;

public class BoundedPartitionStrategy implements PartitionStrategy {
    /**
     * Only maxPartitions is given a start value; minPartitions starts at 0. The setters keep both
     * non-negative.
     */
    int minPartitions, maxPartitions = Integer.MAX_VALUE;

    /**
     * @see PartitionStrategy#assign(AbstractGraphLayout, IntMap)
     */
    public void assign(AbstractGraphLayout input, IntMap indices) {
        /*
         * Allow one additional partition for every port beyond the first,
         * unless that overflows.
         */
        int looped = GraphConnectivity.ports(input).length;
        int max = maxPartitions;

        // Example: maxPartitions 5 and 3 ports gives max 7. With the default Integer.MAX_VALUE the
        // sum wraps negative, so the limit falls back to maxPartitions.
        if (looped > 1) {
            max += looped - 1;
            if (max <= 0)
                max = maxPartitions;
        }
        // The minimum passed on never exceeds the layout's own partition count.
        PartitionAssigner.assign(input, indices, false, Math.min(minPartitions,
                input.nodeCount()), max, null);
    }

    public int getMaxPartitions() {
        return maxPartitions;
    }

    /**
     * Set the maximum number of partitions. By default this is set to
     * <em>Integer.MAX_VALUE</em>.
     */
    public void setMaxPartitions(int max) {
        if (max < 0)
            throw new IllegalArgumentException(
                    "Negative maximum partition count: " + max);
        this.maxPartitions = max;
    }

    public int getMinPartitions() {
        return minPartitions;
    }

    /**
     * Set the minimum number of partitions. By default this is set to
     * <em>0</em>.
     */
    public void setMinPartitions(int min) {
        if (min < 0)
            throw new IllegalArgumentException(
                    "Negative minimum partition count: " + min);
        this.minPartitions = min;
    }

}
