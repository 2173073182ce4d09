package app.layout.tree;

import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Moves a group member of the multi-parent helper to the place a shape gives it.
 */
class RouteAttr {
    private final Node2 node;
    private final AbstractGraphLayout graph;

    RouteAttr(Node2 node, AbstractGraphLayout graph) {
        this.node = node;
        this.graph = graph;
    }

    /**
     * Puts the node where the shape's root node lies, moved by distance along the axis the
     * orientation names (0 across, anything else down), plus the node's extra offset from the
     * weight map when there is one.
     */
    void apply(LayoutResult shape, byte orientation, double distance, Object settings, boolean withWeights, NodeMap weights,
            EdgeMap layer) {
        double x = shape.getNodeLeft() + (orientation == 0 ? distance : 0);
        double y = shape.getNodeTop() + (orientation == 0 ? 0 : distance);
        if (withWeights && weights != null && weights.get(this.node) instanceof app.geom.Point2D2) {
            app.geom.Point2D2 extra = (app.geom.Point2D2) weights.get(this.node);
            x += extra.getX();
            y += extra.getY();
        }
        this.graph.setLocationXY(this.node, x, y);
    }
}
