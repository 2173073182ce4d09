/*
 * Orders edges by a byte key found at each edge's index, so the array must cover every index;
 * edges keyed -2 sort before all others and tie with each other.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.util.MathUtil;
import java.util.Comparator;

final class NegativeLastComparator implements Comparator {
    final byte[] keys;

    NegativeLastComparator(byte[] keys) {
        this.keys = keys;
    }

    public int compare(Object o1, Object o2) {
        byte k1 = this.keys[((Edge) o1).index()];
        byte k2 = this.keys[((Edge) o2).index()];
        if (k1 == -2) {
            return k2 == -2 ? 0 : -1;
        } else if (k2 == -2) {
            return 1;
        } else {
            return MathUtil.compare(k1, k2);
        }
    }
}
