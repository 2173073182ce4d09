/*
 * Arranges the nodes with a GridLayout of padding gap and aspect ratio 1.25. Without swimlane data
 * the whole graph is gridded at once. With swimlane data, partitionRows sorts the nodes into rows
 * of equal swimlane value. placeRows then grids each row on its own and moves it so that it starts
 * gap beyond the previous row's far edge. prepareGraph must run before applyToGraph, since it
 * loads the swimlane map.
 */
package app.layout.grouping;

import java.util.Arrays;
import java.util.Comparator;

import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.ItemList;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.util.GraphHider;
import app.util.MathUtil;

/**
 * Internal class which transforms a graph to a rectangular
 * partition layout.
 */
class SwimlaneLayouter extends RouteLayout {

    /**
     * Data key read by prepareGraph; if the graph has no data under it, swimlaneMap is null.
     */
    static final Object swimlaneIdKey = "RectangularLayouter.SWIMLANE_ID_DPKEY";
    
    private NodeMap swimlaneMap;
    
    private double gap = 5;
    
    public double getGap() {
        return gap;
    }

    public void setGap(double padding) {
        this.gap = padding;
    }

    protected void prepareGraph(AbstractGroupLayouter context, AbstractGraphLayout graph) {
        swimlaneMap = graph.getData(swimlaneIdKey);
    }
    
    protected void applyToGraph(AbstractGraphLayout graph) {
        GridLayout gl = new GridLayout();
        gl.setPadding(gap);
        gl.setAspectRatio(1.25);
        if (swimlaneMap == null) {
            gl.applyToGraph(graph);
            return;
        }
        // Rows are sorted through a NodeIndexProvider built on this layouter, not through
        // swimlaneMap directly.
        NodeCollection[] nodeSets = partitionRows(graph, new NodeIndexProvider(this));
        placeRows(graph, nodeSets, gl);
    }
    
    /**
     * Needs at least one node, because nodes[0] is read unconditionally. For example, swimlane
     * values a=2, b=1, c=2 sort to b, a, c and give the rows [b] and [a, c].
     */
    static NodeCollection[] partitionRows(AbstractGraphLayout graph, NodeMap swimlaneMap) {
        Node2[] nodes = graph.getNodeArray();
        Comparator cmp = MathUtil.comparatorOf(swimlaneMap);
        Arrays.sort(nodes, cmp);
        ItemList nc = new ItemList();
        NodeCollection nl = new NodeCollection(nodes[0]);
        for (int i = 1; i < nodes.length; i++) {
            Node2 n = nodes[i];
            if (cmp.compare(nodes[i - 1], n) != 0) {
                nc.add(nl);
                nl = new NodeCollection();
            }
            nl.add(n);
        }
        nc.add(nl);
        return (NodeCollection[]) nc.toArray(new NodeCollection[0]);
    }
    
    private void placeRows(AbstractGraphLayout graph, NodeCollection[] nodeSets, RouteLayout layouter) {
        // Each row is laid out with the other nodes hidden, so the grid and minTop only see that
        // row.
        GraphHider session = new GraphHider(graph);
        double deltaY = 0.d;
        int size = nodeSets.length - 1;
        for (int i = 0; i < nodeSets.length; i++) {
            NodeCollection nl = nodeSets[i];
            session.begin();
            session.select(nl, false);
            layouter.applyToGraph(graph);
            double maxY1 = minTop(graph);
            session.end();
            if (i > 0) {
                // shift the row behind the previous one
                NodeCursor cursor = nl.cursor();
                // For example, if the previous row ends at 40 with a gap of 5, deltaY is 45; a row
                // whose minimum is 10 then moves by 35. Row 0 stays where the grid put it.
                BusRouteGeometry.offsetCursor(graph, cursor, deltaY - maxY1, 0);
            }
            // The last row has no successor, so deltaY is not updated after it.
            if (i < size) {
                // compute the start of the next row
                double maxY = maxBottom(graph,nl);
                deltaY = maxY + gap;
            }
        }
    }
    
    /**
     * Extent is the coordinate read from getCenterX plus half of nodeRadius; an empty collection
     * returns -Double.MAX_VALUE.
     */
    private static double maxBottom(AbstractGraphLayout graph, NodeCollection nl) {
        double maxY1 = -Double.MAX_VALUE;
        
        for (NodeCursor cursor = nl.cursor(); cursor.ok(); cursor.next()) {
            Node2 n = cursor.node();
            double r = LayoutMath.nodeRadius(graph, n);
            double cy = graph.getCenterX(n);
            maxY1 = Math.max(maxY1, cy + 0.5 * r);
        }
        return maxY1;
    }
    
    /**
     * Scans only visible nodes, which placeRows limits to the current row; an empty graph returns
     * Double.MAX_VALUE.
     */
    private static double minTop(AbstractGraphLayout graph) {
        double minY1 = Double.MAX_VALUE;
        for (NodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
            Node2 n = cursor.node();
            double r = LayoutMath.nodeRadius(graph, n);
            double cy = graph.getCenterX(n);
            minY1 = Math.min(minY1, cy - 0.5 * r);
        }
        return minY1;
    }

    // accessor used by NodeIndexProvider
    static NodeMap getSwimlaneMap(SwimlaneLayouter layouter) {
        return layouter.swimlaneMap;
    }
}
