/*
 * Orders edges by the value the owning table gives their target nodes, in descending order,
 * because node2's value is passed first.
 */
package app.layout.tree;

import java.util.Comparator;

import app.graph.Edge;
import app.graph.Node2;
import app.util.MathUtil;

class ValueComparator2 implements Comparator {
    private final ValueTable owner;

    private ValueComparator2(ValueTable t) {
        this.owner = t;
    }

    public int compare(Object o1, Object o2) {
        Edge edge1 = (Edge)o1;
        Edge edge2 = (Edge)o2;
        Node2 node1 = edge1.getTarget();
        Node2 node2 = edge2.getTarget();
        return MathUtil.compare(ValueTable.unwrap(this.owner).valueOf(node2), ValueTable.unwrap(this.owner).valueOf(node1));
    }

    /**
     * The Marker argument is ignored and only makes this package-visible constructor available.
     */
    ValueComparator2(ValueTable t, Marker marker) {
        this(t);
    }
}
