/*
 * Orders edges for a GroupBorderRouter by the turn between each edge's flag and its chain flag,
 * each mapped through Directions.get. An edge whose turn is 2 sorts after one with any other turn,
 * and a pair both turning 2 gets a rule of its own.
 */
package app.layout2;

import java.util.Comparator;

import app.layout.FixableFlag;
import app.util.MathUtil;

final class ChainComparator implements Comparator {

    // Rank of each turn (0..3) between the two flags of an edge.
    int[] priority = new int[]{0, 0, 1, 0};

    ChainComparator(GroupBorderRouter a) {
        super();
        router = a;
    }

    public int compare(Object o1, Object o2) {
        FixableFlag f1 = router.getFlag((app.graph.Edge)o1);
        FixableFlag f2 = router.getFlag((app.graph.Edge)o2);
        FixableFlag chain_d1 = router.getChainFlag((app.graph.Edge)o1);
        FixableFlag chain_d2 = router.getChainFlag((app.graph.Edge)o2);
        int s1 = Directions.get(f1.getValue(), 2);
        int s2 = Directions.get(f2.getValue(), 2);
        int chain_s1 = Directions.get(chain_d1.getValue(), 0);
        int chain_s2 = Directions.get(chain_d2.getValue(), 0);

        // Adding 4 keeps the difference non-negative before masking to 0..3. For example
        // chain_s1=1 and s1=3 give (4+1-3)&3 = 2, and so do chain_s1=3 and s1=1.
        int d1 = (4 + chain_s1 - s1) & 3;
        int d2 = (4 + chain_s2 - s2) & 3;

        if ( d1 == 2 && d2 == 2 ) {
            // With both turns 2, the arguments are swapped, so the edge with the larger smaller
            // value comes first.
            return MathUtil.compare(Math.min(s2, chain_s2), Math.min(s1, chain_s1));
        } else {
            // Turns become ranks, so only a turn of 2 ranks above the rest; equal ranks fall back
            // to ascending s.
            d1 = priority[d1];
            d2 = priority[d2];
            if ( d1 == d2 ) {
                return MathUtil.compare(s1, s2);
            } else {
                return MathUtil.compare(d1, d2);
            }
        }
    }

    private final GroupBorderRouter router;

}
