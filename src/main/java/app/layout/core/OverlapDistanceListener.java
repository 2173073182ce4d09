/*
 * Receives node pairs and acts only on pairs in which exactly one NodeBinding is selected. It
 * scores how close the unselected node lies to the selected one on a scale of 1 to 5, in steps of
 * one fifth of the given distance. The smallest score seen for each node is kept in the shared
 * IntMap, where -1 means no score yet. The node is also flagged in the helper's marker map when
 * that map exists.
 */
package app.layout.core;

import app.geom.Listener;
import app.graph.IntMap;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

class OverlapDistanceListener implements Listener {
    private final IntMap hopCounts;
    private final AbstractGraphLayout layoutData;
    private final double unit;
    private final SubsetHelper helper;

    OverlapDistanceListener(SubsetHelper layoutSubsetHelper, AbstractGraphLayout graph, double distance, IntMap intMap) {
        this.helper = layoutSubsetHelper;
        // One fifth of the distance, so a distance of 50 gives a unit of 10.
        this.unit = distance / 5.0d;
        this.hopCounts = intMap;
        this.layoutData = graph;
    }

    @Override
    public void onPair(Object obj, Object obj2) {
        NodeBinding first = (NodeBinding) obj;
        NodeBinding second = (NodeBinding) obj2;
        if ((NodeBinding.isSelected(first) && !NodeBinding.isSelected(second)) || (!NodeBinding.isSelected(first) && NodeBinding.isSelected(second))) {
            Node2 node = NodeBinding.nodeOf(NodeBinding.isSelected(first) ? second : first);
            // With a unit of 10, a gap of 23 gives ceil(2.3) = 3, a gap of 0 still gives 1 because
            // of the max, and a gap of 51 gives 6, so that pair is skipped.
            double max = Math.max(1.0d, Math.ceil(distance(first, second) / this.unit));
            if (max <= 5.0d) {
                if (this.hopCounts.getInt(node) == -1) {
                    this.hopCounts.setInt(node, (int) max);
                    if (LayoutFacade.bypass) {
                        this.hopCounts.setInt(node, Math.min(this.hopCounts.getInt(node), (int) max));
                    }
                } else {
                    // Keeping the minimum means the closest selected neighbour decides the score.
                    this.hopCounts.setInt(node, Math.min(this.hopCounts.getInt(node), (int) max));
                }
                if (SubsetHelper.markerMapOf(this.helper) != null) {
                    SubsetHelper.markerMapOf(this.helper).setBool(node, true);
                }
            }
        }
    }

    private double distance(NodeBinding first, NodeBinding second) {
        // Selected bindings are measured by their node's current rectangle in the layout, and
        // unselected ones by their stored bounds.
        return (NodeBinding.isSelected(first) ? this.layoutData.getNodeRect(NodeBinding.nodeOf(first)) : NodeBinding.boundsOf(first)).distanceTo(NodeBinding.isSelected(second) ? this.layoutData.getNodeRect(NodeBinding.nodeOf(second)) : NodeBinding.boundsOf(second));
    }
}
