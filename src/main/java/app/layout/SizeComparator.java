/*
 * Orders objects by the integer the consumer maps each to, larger values first.
 */
package app.layout;

import java.util.Comparator;

import app.graph.Consumer;
import app.util.MathUtil;

class SizeComparator implements Comparator {
    private final Consumer type2Size;

    private final Layouter layouter;

    SizeComparator(Layouter aec, Consumer n2s) {
        this.layouter = aec;
        this.type2Size = n2s;
    }

    /* larger sizes first */
    public int compare(Object o1, Object o2) {
        // Negating the ascending comparison reverses the order.
        return -MathUtil.compare(type2Size.getInt(o1), type2Size
                .getInt(o2));
    }
}
