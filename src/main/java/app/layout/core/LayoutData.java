package app.layout.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.geom.OverlapSweep;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Moves nodes apart until no two boxes, each grown by the margin, overlap. Each round finds the
 * overlapping pairs with a sweep ({@link PairVisitor}) and pushes every pair apart along the axis
 * where they overlap less; a fixed node does not move, so its partner takes the whole way.
 */
class LayoutData {
    private static final int MAX_ROUNDS = 200;

    private final AbstractGraphLayout graph;
    private final LayoutNode[] nodes;
    private final Map layoutNodes = new HashMap();
    private final List edges = new ArrayList();
    private OutputRestriction cage;

    LayoutData(AbstractGraphLayout graph, double margin, NodeMap fixed) {
        this.graph = graph;
        this.nodes = new LayoutNode[graph.nodeCount()];
        int i = 0;
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next(), i++) {
            Node2 node = nc.node();
            nodes[i] = new LayoutNode(node, fixed != null && fixed.getBool(node), graph.getNodeRect(node), margin, false);
            layoutNodes.put(node, nodes[i]);
        }
    }

    /**
     * Before each round of removeOverlaps, and once more at its end, the boxes that are not fixed
     * are put back inside the cage of the restriction.
     */
    void setCage(OutputRestriction cage) {
        this.cage = cage;
    }

    LayoutNode[] getNodes() {
        return nodes;
    }

    AbstractGraphLayout getGraph() {
        return graph;
    }

    int getNodeCount() {
        return nodes.length;
    }

    LayoutNode getLayoutNode(Node2 node) {
        return (LayoutNode) layoutNodes.get(node);
    }

    void connect(LayoutNode a, LayoutNode b) {
        LayoutEdge edge = new LayoutEdge(a, b);
        a.addEdge(edge);
        b.addEdge(edge);
        edges.add(edge);
    }

    /**
     * Separates the boxes and writes the new centres to the graph.
     */
    void removeOverlaps() {
        for (int round = 0; round < MAX_ROUNDS; round++) {
            keepInside();
            edges.clear();
            for (int i = 0; i < nodes.length; i++) {
                nodes[i].clearEdges();
            }
            PairVisitor visitor = new PairVisitor(this);
            OverlapSweep.detect(Arrays.asList(nodes), visitor);
            if (!visitor.isChanged()) {
                break;
            }
            for (int i = 0; i < edges.size(); i++) {
                separate((LayoutEdge) edges.get(i));
            }
        }
        keepInside();
        sync();
    }

    /**
     * Puts the boxes that are not fixed back inside the cage of the restriction.
     */
    private void keepInside() {
        for (int i = 0; cage != null && i < nodes.length; i++) {
            if (!nodes[i].isFixed()) {
                cage.keepInside(nodes[i], graph.getWidth(nodes[i].getNode()) / 2, graph.getHeight(nodes[i].getNode()) / 2);
            }
        }
    }

    private static void separate(LayoutEdge edge) {
        LayoutNode a = edge.getSource();
        LayoutNode b = edge.getTarget();
        double dx = b.getCenterX() - a.getCenterX();
        double dy = b.getCenterY() - a.getCenterY();
        double overlapX = (a.getWidth() + b.getWidth()) / 2 - Math.abs(dx);
        double overlapY = (a.getHeight() + b.getHeight()) / 2 - Math.abs(dy);
        if (overlapX <= 0 || overlapY <= 0) {
            return;
        }
        // Each node takes half the way, or the whole way when the other one is fixed; nodes on
        // one spot part along x.
        double shareA = b.isFixed() ? 1.0 : a.isFixed() ? 0.0 : 0.5;
        if (overlapX <= overlapY) {
            double sign = dx < 0 ? -1 : 1;
            a.setCenterX(a.getCenterX() - sign * overlapX * shareA);
            b.setCenterX(b.getCenterX() + sign * overlapX * (1 - shareA));
        } else {
            double sign = dy < 0 ? -1 : 1;
            a.setCenterY(a.getCenterY() - sign * overlapY * shareA);
            b.setCenterY(b.getCenterY() + sign * overlapY * (1 - shareA));
        }
    }

    /**
     * Writes the centres of the layout nodes to the graph.
     */
    void sync() {
        for (int i = 0; i < nodes.length; i++) {
            graph.setCenterXY(nodes[i].getNode(), nodes[i].getCenterX(), nodes[i].getCenterY());
        }
    }
}
