/*
 * Orders edges by an int key at each edge's index: positive keys come first, compared with
 * MathUtil.compare, and all keys of zero or below follow as one tied block.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.util.MathUtil;
import java.util.Comparator;

final class PositiveFirstComparator implements Comparator {
    final int[] keys;

    PositiveFirstComparator(int[] keys) {
        this.keys = keys;
    }

    public int compare(Object o1, Object o2) {
        int k1 = this.keys[((Edge) o1).index()];
        int k2 = this.keys[((Edge) o2).index()];
        if (k1 <= 0) {
            return k2 <= 0 ? 0 : 1;
        } else if (k2 <= 0) {
            return -1;
        } else {
            return MathUtil.compare(k1, k2);
        }
    }
}
