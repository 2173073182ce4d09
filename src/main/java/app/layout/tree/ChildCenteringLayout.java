/*
 * Sets a node's offset so that it is centered on the span its children cover. Each outgoing edge's
 * target is measured with an Extent built from a copy of the node's config, tracking the smallest
 * start and the largest end.
 */
package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.List;

import app.graph.Edge;
import app.graph.Node2;
import app.layout.ElementAccessor;

class ChildCenteringLayout extends AbstractChildLayout {
    protected void centerOnChildren(NodeWrapper node, List children, Rectangle2D childRect, double spacing) {
        PlacementConfig configInfo = node.getConfig();
        Node2 element = node.getLayer().getRootNode();
        ElementAccessor sourceInfo = (ElementAccessor)element.getLayout();
        NodeBounds nodeData = node.getBounds();
        // With no children, min stays at MAX_VALUE and max at -MAX_VALUE, so their sum is 0 and
        // the midpoint term becomes 0.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        for (Edge outEdge = element.firstOutEdge(); outEdge != null; outEdge = outEdge.nextEdge()) {
            Node2 target = outEdge.getTarget();

            Extent extent = new Extent(PlacementConfig.copyOf(configInfo), sourceInfo.nodeStyleOf(target));
            double nodeMin = extent.start();
            double nodeSize = extent.length();

            if (nodeMin < min) {
                min = nodeMin;
            }

            if (nodeMin + nodeSize > max) {
                max = nodeMin + nodeSize;
            }
        }

        double ownExtent = nodeData.getExtent();
        // Example: children spanning 10..30, own extent 8 and margin 2 give -2 + (20 - 4) = 14.
        double offset = -nodeData.getMargin() + ((min + max) * 0.5D - ownExtent * 0.5D);
        node.setOffset(offset);
    }
}
