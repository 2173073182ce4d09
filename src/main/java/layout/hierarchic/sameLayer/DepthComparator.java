/*
 * Orders nodes by their center x coordinate in the layout, smallest first.
 */
package layout.hierarchic.sameLayer;

import app.layout.AbstractGraphLayout;
import app.graph.Node2;
import app.util.MathUtil;

import java.util.Comparator;

class DepthComparator implements Comparator {

    private final AbstractGraphLayout graph;

    DepthComparator(AbstractGraphLayout graph) {
        this.graph = graph;
    }

    public int compare(Object ver1, Object ver2) {
        return MathUtil.compare(graph.getCenterX((Node2) ver1), graph.getCenterX((Node2) ver2));
    }
}
