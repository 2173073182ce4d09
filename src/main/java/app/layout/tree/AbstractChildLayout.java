package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Placer that puts a node's children in a row below it, spacing apart, and then lets the subclass
 * place the node over them. While centerOnChildren runs, every child is at its place in the graph.
 */
abstract class AbstractChildLayout implements NodePlacer {
    /**
     * Distance between two children, and between a node and the row of its children; the
     * layouter's routing config sets them when it creates the context.
     */
    double spacing = 20.0d;

    double distance = 20.0d;

    public void setupNode(Node2 node, Consumer modes) {
    }

    public LayoutCallback createContext(PlacementContext context, AbstractGraphLayout graph, Node2 node) {
        this.spacing = context.getRoutingConfig().getMinimumNodeDistance();
        this.distance = context.rowDistance();
        return null;
    }

    public LayoutResult place(NodeMap nodeShapes, NodeMap subtreeShapes, AbstractGraphLayout graph, Node2 node, byte mode) {
        LayoutResult own = (LayoutResult) nodeShapes.get(node);
        List children = new ArrayList();
        for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            children.add(subtreeShapes.get(e.target()));
        }
        if (children.isEmpty()) {
            return own;
        }
        PlacementContext.arrange(own, 0, ConstraintSet.SEAL, children, this.spacing, this.distance);
        Rectangle2D childRect = ((LayoutResult) children.get(0)).getBounds();
        for (int i = 1; i < children.size(); i++) {
            childRect.add(((LayoutResult) children.get(i)).getBounds());
        }
        for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            LayoutResult child = (LayoutResult) nodeShapes.get(e.target());
            graph.setLocationXY(e.target(), child.getNodeLeft(), child.getNodeTop());
        }
        centerOnChildren(new NodeWrapper(PlacementConfig.DEFAULT, own), children, childRect, this.spacing);
        for (int i = 0; i < children.size(); i++) {
            own.merge((LayoutResult) children.get(i));
        }
        return own;
    }

    /**
     * Places the node, whose shape the wrapper holds, relative to its children.
     */
    protected abstract void centerOnChildren(NodeWrapper node, List children, Rectangle2D childRect, double spacing);
}
