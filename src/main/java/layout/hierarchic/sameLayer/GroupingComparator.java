/*
 * Puts grouped nodes before ungrouped ones. Ungrouped nodes are ordered by NodeKeys.keyOf. Two
 * grouped nodes compare equal, so a stable sort keeps their existing relative order.
 */
package layout.hierarchic.sameLayer;

import app.layout.AbstractGraphLayout;
import app.util.MathUtil;
import app.graph.Node2;
import layout.group.Guide;

import java.util.Comparator;

class GroupingComparator implements Comparator {

    private final Guide grouping;
    private final AbstractGraphLayout graph;
    private final NodeKeys owner;

    GroupingComparator(NodeKeys owner, Guide grouping, AbstractGraphLayout graph) {
        this.owner = owner;
        this.grouping = grouping;
        this.graph = graph;
    }

    public int compare(Object o1, Object o2) {
        boolean isIn1 = grouping.isInGroup((Node2) o1);
        boolean isIn2 = grouping.isInGroup((Node2) o2);
        if(isIn1 && !isIn2)
            return -1;
        if(isIn2 && !isIn1)
            return 1;
        // Reached only when both nodes are grouped or both are ungrouped. Only the ungrouped pair
        // gets a key comparison.
        if(!isIn1)
            return MathUtil.compare(NodeKeys.keyOf(owner, graph, (Node2) o1), NodeKeys.keyOf(owner, graph, (Node2) o2));
        else
            return 0;
    }
}
