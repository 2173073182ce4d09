/*
 * Orders edges by their SweepEdgeData records from the edge map. Weights are compared first
 * through BendAdjuster.compare; only on a tie are the indexes compared, through MathUtil.compare
 * with the two records swapped.
 */
package app.graph.layout;

import java.util.Comparator;

import app.graph.EdgeMap;
import app.util.MathUtil;

class EdgeComparator implements Comparator {

    private final EdgeMap edgeDataMap;
    private final BusRouter outer;
    EdgeComparator(BusRouter router, EdgeMap edgeDataMap) {
        this.outer = router;
        this.edgeDataMap = edgeDataMap;
    }

    public int compare(Object first, Object second) {
        SweepEdgeData edgeData1 = (SweepEdgeData) this.edgeDataMap.get(first);
        SweepEdgeData edgeData2 = (SweepEdgeData) this.edgeDataMap.get(second);
        int i = BendAdjuster.compare(SweepEdgeData.getWeight(edgeData1), SweepEdgeData.getWeight(edgeData2));
        if (i != 0) {
            return i;
        } else {
            // The swapped arguments reverse the index order among equal weights.
            return MathUtil.compare(SweepEdgeData.getIndex(edgeData2), SweepEdgeData.getIndex(edgeData1));
        }
    }

}
