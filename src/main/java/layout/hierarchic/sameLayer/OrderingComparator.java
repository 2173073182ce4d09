/*
 * Compares edges with the delegate comparator when one is set, and on a tie by the rank of the
 * rank key of each edge's source or target node. Ranks are handed out from a fixed array in the
 * order keys are first met during compare, so results depend on the order of comparisons. A node
 * without a key gets rank 0.
 */
package layout.hierarchic.sameLayer;

import java.util.Comparator;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.Node2;
import app.util.Maps;
import app.util.MathUtil;
import app.util.RandomSource;

/**
 * Compares edges with the delegate comparator first and then by a rank assigned to the key of their source or
 * target node.
 */
class OrderingComparator implements Comparator {
    private final Comparator delegate;
    private final boolean useSource;
    private final int[] ranks;
    private final Consumer rankMap;
    private int nextRank;
    private final OrderingContext outer;

    OrderingComparator(OrderingContext outer, Comparator delegate, boolean useSource, RandomSource randomSource) {
        boolean flag = Toggles.flag;
        this.outer = outer;
        this.delegate = delegate;
        this.useSource = useSource;
        this.nextRank = 0;
        this.rankMap = Maps.createMap();

        if (randomSource == null) {
            this.ranks = new int[OrderingContext.nodeCount(outer)];
            int i = 0;

            do {
                if (i >= this.ranks.length) {
                    return;
                }

                // Without a random source the ranks are 1, 2, 3 and so on, one per node. Keys A
                // then B, first met in that order, get 1 and 2, and a keyless node sorts before
                // both.
                this.ranks[i] = i + 1;
                ++i;
            } while (!flag);
        } else {
            // With a random source, the ranks come from its randomArray call instead of counting
            // up.
            this.ranks = randomSource.randomArray(OrderingContext.nodeCount(outer) * 2, 1, OrderingContext.nodeCount(outer) * 4);
        }
    }

    private int rankOf(Node2 node) {
        Object rankKey = OrderingContext.rankKeyOf(this.outer, node);
        if (rankKey != null) {
            if (this.rankMap.get(rankKey) == null) {
                // Each new key takes the next array slot, so the number of distinct keys must stay
                // within the array length.
                this.rankMap.put(rankKey, this.ranks[this.nextRank++]);
            }

            return this.rankMap.getInt(rankKey);
        } else {
            return 0;
        }
    }

    public int compare(Object obj1, Object obj2) {
        if (this.delegate != null) {
            int delegateResult = this.delegate.compare(obj1, obj2);
            if (delegateResult != 0) {
                return delegateResult;
            }
        }

        Node2 node1 = this.useSource ? ((Edge)obj1).getSource() : ((Edge)obj1).getTarget();
        Node2 node2 = this.useSource ? ((Edge)obj2).getSource() : ((Edge)obj2).getTarget();
        return MathUtil.compareInts(this.rankOf(node1), this.rankOf(node2));
    }
}
