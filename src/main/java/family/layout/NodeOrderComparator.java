/*
 * Orders nodes left to right by the center x that the given layout reports, which FamilyTreeLayout
 * uses in compact mode to keep its row in the current horizontal order.
 */
package family.layout;

import java.util.Comparator;

import app.layout.AbstractGraphLayout;
import app.graph.Node2;
import app.util.MathUtil;

class NodeOrderComparator implements Comparator {
    private AbstractGraphLayout layout;

    private final FamilyTreeLayout owner;

    NodeOrderComparator(FamilyTreeLayout owner, AbstractGraphLayout layout)
    {
        this.owner = owner;
        this.layout = layout;
    }

    public int compare(Object arg0, Object arg1) {
        // Orders nodes by their center x; owner is never read.
        return MathUtil.compare(layout.getCenterX((Node2) arg0),
                layout.getCenterX((Node2) arg1));
    }
}
