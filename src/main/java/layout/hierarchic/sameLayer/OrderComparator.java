/*
 * Orders OrderEntry objects by their node's position, ascending. The RouteAttr constructor ignores
 * its argument.
 */
package layout.hierarchic.sameLayer;

import app.util.MathUtil;

import java.util.Comparator;

class OrderComparator implements Comparator {

    private OrderComparator() {
    }

    public int compare(Object first, Object second) {
        OrderEntry entry1 = (OrderEntry) first;
        OrderEntry entry2 = (OrderEntry) second;
        return MathUtil.compare(entry1.getNode().getPosition(), entry2.getNode().getPosition());
    }

    OrderComparator(RouteAttr attr) {
        this();
    }
}
