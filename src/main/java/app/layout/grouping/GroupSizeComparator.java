/*
 * Orders node groups by node count, largest first; a group keyed NO_VALUE counts as size 0, so it
 * sorts after every nonempty keyed group. For example, groups of 3 and 5 nodes give 5 first.
 */
package app.layout.grouping;

import java.util.Comparator;

import app.util.MathUtil;

/**
 * Internal class which sorts node groups by their sizes,
 * largest groups first.
 */
class GroupSizeComparator implements Comparator {

    private final NodeGroupLayout outer;
    
    GroupSizeComparator(NodeGroupLayout nodeGroupLayout) {
        this.outer = nodeGroupLayout;
    }

    public int compare(Object o1, Object o2) {
        NodeGroup g1 = (NodeGroup) o1;
        NodeGroup g2 = (NodeGroup) o2;
        int v1 = g1.getKey() == AbstractGroupLayouter.NO_VALUE ? 0 : g1.nodeCount();
        int v2 = g2.getKey() == AbstractGroupLayouter.NO_VALUE ? 0 : g2.nodeCount();
        return -MathUtil.compare(v1, v2);
    }

}
