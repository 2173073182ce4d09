/*
 * Orders LayoutNode objects by center x and then by center y, both ascending, so (5,2) comes
 * before (5,7), which comes before (6,0). Nodes with the same center compare equal.
 */
package app.layout.core;

import java.util.Comparator;

class NodePositionComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        LayoutNode first = (LayoutNode) obj;
        LayoutNode second = (LayoutNode) obj2;
        if (first.getCenterX() < second.getCenterX()) {
            return -1;
        }
        if (first.getCenterX() > second.getCenterX()) {
            return 1;
        }
        if (first.getCenterY() < second.getCenterY()) {
            return -1;
        }
        return first.getCenterY() > second.getCenterY() ? 1 : 0;
    }
}
