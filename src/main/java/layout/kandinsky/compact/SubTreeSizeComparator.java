/*
 * Orders edges by the subtree size stored for their source node, largest first. Sizes 5 and 3
 * compare as 3 - 5 = -2, which places the larger one first.
 */
package layout.kandinsky.compact;

import java.util.Comparator;

import app.graph.Edge;
import app.graph.IntMap;

class SubTreeSizeComparator implements Comparator
{
    private final IntMap subTreeSizeMap;

    SubTreeSizeComparator(IntMap subTreeSizeMap) {
        this.subTreeSizeMap = subTreeSizeMap;
    }

    public int compare(Object first, Object second) {
        Edge edge0 = (Edge)first;
        Edge edge1 = (Edge)second;
        return this.subTreeSizeMap.getInt(edge1.getSource()) - this.subTreeSizeMap.getInt(edge0.getSource());
    }
}
