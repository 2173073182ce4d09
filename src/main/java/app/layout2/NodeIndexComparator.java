/*
 * Orders items by the integer that the context's nodeIndex map holds for each item's node; a
 * missing entry fails with a NullPointerException when unboxed.
 */
package app.layout2;

import java.util.Comparator;

final class NodeIndexComparator implements Comparator {

    private final IndexedGraph outer;

    NodeIndexComparator(IndexedGraph outer) {
        this.outer = outer;
    }

    public int compare(Object o1, Object o2) {
        return app.util.MathUtil.compare(((Integer) outer.context.nodeIndex.get(outer.nodeOf(o1))).intValue(), ((Integer) outer.context.nodeIndex
                .get(outer.nodeOf(o2))).intValue());
    }

}
