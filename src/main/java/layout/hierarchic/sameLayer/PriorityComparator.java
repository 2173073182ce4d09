/*
 * Orders objects by their double value in the map, highest first. Negating both values turns the
 * ascending comparison around, so 5 sorts before 2.
 */
package layout.hierarchic.sameLayer;

import app.graph.NodeMap;
import app.util.MathUtil;

import java.util.Comparator;

class PriorityComparator implements Comparator {

    private final NodeMap priorityDP;

    PriorityComparator(NodeMap priorityDP) {
        this.priorityDP = priorityDP;
    }

    public int compare(Object o1, Object o2) {
        return MathUtil.compare(-priorityDP.getDouble(o1), -priorityDP.getDouble(o2));
    }
}
