/*
 * Wraps a layout chain that contains a RouterState and, for graphs at or above a size threshold
 * with the router in mode 0, splits the work into spatial layers. Nodes are split into layers by
 * recursive median cuts that alternate between the x and y axes, and several layer sizes are tried
 * to find the one that yields the fewest free regions. A first delegate run routes only the
 * layer-crossing edges, with dummy nodes standing in for the free regions. Then one delegate run
 * per layer routes the edges inside that layer, bringing back crossing edges that pass near it.
 * The router mode, the key map and the temporary maps are restored or disposed at the end.
 */
package app.graph.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.PointIterator;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.BusRouteGeometry;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.layout.LayoutStage;
import app.algo.SightCache;
import app.util.Maps;
import app.util.GraphHider;
import app.util.SubgraphHider;
import app.util.MathUtil;
import app.route.connector.RouterState;

/**
 * Forwards to its delegate, and for large graphs adds a layered pre-pass and per-layer passes
 * around it.
 */
public class OrthogonalLayouter extends DelegatingLayoutStage {

    /**
     * Compared against node count plus edge count to pick the layered path, and a quarter of it
     * caps the smallest layer size at 200.
     */
    private int threshold = 1000;

    /**
     * The chain below coreLayouter must hold a RouterState that is also a LayoutStage, or doLayout
     * throws.
     */
    public OrthogonalLayouter(Keys coreLayouter) {
        setDelegate(coreLayouter);
    }

    @Override
    public boolean canLayout(AbstractGraphLayout graph) {
        return getDelegate().canLayout(graph);
    }

    /**
     * With the default 1000, the smallest density tried is min(250, 200) = 200.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    @Override
    public void doLayout(AbstractGraphLayout graph) {
        RouterState orthogonalRouter = findOrthogonalEdgeRouter();
        if (orthogonalRouter == null) {
            throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");
        }

        // small graphs and other router modes go straight to the delegate
        if (!isBelowThreshold(graph, orthogonalRouter)) {
            getDelegate().doLayout(graph);
            return;
        }

        // compute layering
        IntMap layers = graph.createIntMap();
        // Holds the smallest free-region count seen so far, starting at the maximum int so the
        // first usable result is taken.
        int bends = Integer.MAX_VALUE;
        int layerCount = 0;
        int minDensity = Math.min(getThreshold() / 4, 200);
        int density = minDensity;
        Set boxes = null;
        int bestDensity = density;
        SightCache sightCache = SightCache.create(graph);
        // With minDensity 200 the loop tries densities 200, 400, 800 and 1600, and stops at 3200.
        while (density <= Math.max(minDensity, 2000)) {
            sightCache.reset();
            layerCount = computeLayerCount(graph, layers, density);
            int nodeCount = graph.nodeCount();
            // layerCount is at least 1, because a range below the density becomes one layer, so
            // this division is defined.
            int ln = nodeCount / layerCount;
            boxes = findFreeRegions(graph, layers);
            // A density is kept only if it gives fewer regions than the best so far and the
            // average number of nodes per layer is also below that count.
            if (boxes != null && boxes.size() < bends && ln < bends) {
                bends = boxes.size();
                bestDensity = density;
            }
            density *= 2;
        }

        // The layer map and boxes still hold the last density tried, so both are rebuilt for the
        // chosen one.
        layerCount = computeLayerCount(graph, layers, bestDensity);
        boxes = findFreeRegions(graph, layers);

        // collect edges to layout and nodes to hide
        IntMap needsBuffers = graph.createIntMap();
        EdgeMap bufferedEdges = graph.createEdgeMap();
        EdgeGroup edges = new EdgeGroup();
        NodeCollection nodes = new NodeCollection();
        // An edge counts as crossing when its endpoints lie in different layers, and both
        // endpoints are marked to stay visible.
        for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
            Edge e = ec.current();
            if (layers.getInt(e.source()) != layers.getInt(e.target())) {
                bufferedEdges.set(e, true);
                edges.add(e);
                needsBuffers.set(e.source(), true);
                needsBuffers.set(e.target(), true);
            }
        }

        // hide unwanted elements
        GraphHider edgeHider = new GraphHider(graph);
        for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
            if (!bufferedEdges.getBool(ec.current())) {
                edgeHider.hideEdge(ec.current());
            }
        }
        // Nodes are hidden after the edges. They are restored first, so that every node is back
        // before any edges are put back.
        GraphHider nodeHider = new GraphHider(graph);
        for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
            if (!needsBuffers.getBool(nc.current())) {
                nodeHider.hideNode(nc.current());
            }
        }

        // replace boxes by dummy nodes
        List buffers = null;
        // boxes is null when no free cell was found, and then no dummy nodes are made.
        if (boxes != null) {
            buffers = new ArrayList(boxes.size());
            for (Iterator it = boxes.iterator(); it.hasNext();) {
                Rectangle2D box = (Rectangle2D) it.next();
                // Each dummy node takes the position and size of one free region, so that the
                // first run keeps away from those areas.
                Node2 buffer = graph.createNode();
                buffers.add(buffer);
                graph.setSize(buffer, box.getWidth(), box.getHeight());
                graph.setLocationXY(buffer, box.getX(), box.getY());
            }
        }
        // This run sees only the crossing edges, their endpoints and the dummy nodes.
        getDelegate().doLayout(graph);

        // remove boxes again
        if (buffers != null) {
            // The dummy nodes are removed before the hiders restore, so they never appear in the
            // per-layer passes.
            for (Iterator it = buffers.iterator(); it.hasNext();) {
                graph.removeNode((Node2) it.next());
            }
        }
        nodeHider.restore();
        edgeHider.restore();

        // layout edges
        byte orthogonalRouterMode = orthogonalRouter.getMode();
        Object k = orthogonalRouter.getKey();
        NodeMap oldLayerCoords = graph.getNodeMap(k);
        // The per-layer passes run the router in mode 2, with its key map replaced by flags that
        // mark the edges inside the cells; the crossing edges keep the paths of the first run.
        // The old mode and map are put back after the loop, and the key map is removed if none
        // existed before.
        for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
            bufferedEdges.set(ec.current(), !bufferedEdges.getBool(ec.current()));
        }
        orthogonalRouter.setMode((byte) 2);
        graph.setNodeMap(k, Maps.toData(bufferedEdges));

        // The layer map decides which nodes each apply call shows.
        SubgraphHider layerSwitcher = new SubgraphHider(graph, layers);
        layerSwitcher.init();
        NodeCollection hiddenNodes = new NodeCollection();
        EdgeGroup hiddenEdges = new EdgeGroup();
        // Each pass applies one layer, brings back crossing edges near it, runs the delegate, clears
        // the pending groups, and then reverts that layer before the next pass.
        for (int j = 0; j < layerCount; j++) {
            Integer layer = new Integer(j);
            layerSwitcher.apply(layer);
            collectEdgesNear(hiddenEdges, hiddenNodes, edges, graph);
            getDelegate().doLayout(graph);
            flushPending(hiddenEdges, hiddenNodes, graph);
            layerSwitcher.revert(layer);
        }
        layerSwitcher.cleanup();

        // A key map that existed before is put back, and one this method created is removed.
        if (oldLayerCoords != null) {
            graph.setNodeMap(k, oldLayerCoords);
        } else
            graph.removeNodeMap(k);

        orthogonalRouter.setMode(orthogonalRouterMode);

        // edges and nodes are plain groups, so only the graph-created maps are disposed here.
        graph.dispose(bufferedEdges);
        graph.dispose(needsBuffers);
        graph.dispose(layers);
    }

    /**
     * The walk goes down the delegate chain from the top and returns the first stage that is a
     * RouterState. It stops with null at the first delegate that is not a LayoutStage.
     */
    RouterState findOrthogonalEdgeRouter() {
        Keys routerToCheck = getDelegate();
        while (routerToCheck instanceof LayoutStage) {
            if (routerToCheck instanceof RouterState)
                return (RouterState) routerToCheck;
            routerToCheck = ((LayoutStage) routerToCheck).getDelegate();
        }
        return null;
    }

    /**
     * Pending edges and nodes, brought back for one pass, leave the graph again. Both groups end
     * up empty.
     */
    void flushPending(EdgeGroup edges, NodeCollection nodes, AbstractGraphLayout graph) {
        // Edges are removed before nodes, while their endpoints are still in the graph.
        while (!edges.isEmpty()) {
            Edge e = edges.pop();
            graph.removeEdge(e);
        }
        while (!nodes.isEmpty()) {
            Node2 n = nodes.pop();
            graph.removeNode(n);
        }
    }

    /**
     * Fills result and n with the crossing edges and the hidden endpoints brought back for the
     * current layer, and clears both first. The area is the bounding box of the visible nodes,
     * grown by 10 on each side; bounds (100, 50, 200, 80) become (90, 40, 220, 100).
     */
    void collectEdgesNear(EdgeGroup result, NodeCollection n, EdgeGroup window, AbstractGraphLayout graph) {
        Rectangle2D nbox = new Rectangle2D.Double();
        result.clear();
        n.clear();

        Rectangle2D area = BusRouteGeometry.getBounds(graph, graph.nodes());
        area.setFrame(area.getX() - 10, area.getY() - 10, area.getWidth() + 20, area.getHeight() + 20);

        // window holds the crossing edges, whose paths come from the first delegate run.
        for (EdgeCursor ec = window.cursor(); ec.valid(); ec.next()) {
            Edge e = ec.current();

            for (PointIterator pi = graph.getEdgeBendsWithEnds(e).pointIterator(); pi.valid(); pi.next()) {
                Point2D2 p = (Point2D2) pi.current();

                // One path point inside the area is enough. The edge is brought back once and its
                // remaining points are skipped. Endpoints are brought back only when they are
                // hidden, that is when getData() is null.
                if (area.contains(p.x, p.y)) {
                    result.add(e);
                    if (e.source().getData() == null) {
                        graph.reInsertNode(e.source());
                        n.add(e.source());
                    }
                    if (e.target().getData() == null) {
                        graph.reInsertNode(e.target());
                        n.add(e.target());
                    }
                    graph.reInsertEdge(e);
                    break;
                }
            }

            // Endpoint boxes are checked even when no path point lies in the area, so hidden nodes
            // overlapping it are brought back too.
            NodeLayout b = graph.getNodeLayout(e.source());
            // A node brought back only by this box check gets no edge back, but it still goes into
            // n so that flushPending removes it.
            nbox.setFrame(b.getX(), b.getY(), b.getWidth(), b.getHeight());
            if (e.source().getData() == null && area.intersects(nbox)) {
                graph.reInsertNode(e.source());
                n.add(e.source());
            }
            b = graph.getNodeLayout(e.target());
            nbox.setFrame(b.getX(), b.getY(), b.getWidth(), b.getHeight());
            if (e.target().getData() == null && area.intersects(nbox)) {
                graph.reInsertNode(e.target());
                n.add(e.target());
            }
        }
    }

    /**
     * Fills the layers map and returns the number of layers, starting with a cut across the x
     * axis. getNodeArray gives the array that the sort reorders.
     */
    int computeLayerCount(AbstractGraphLayout graph, IntMap layers, int density) {
        Node2[] nodes = graph.getNodeArray();
        Comparator xAxisOrder = new NodeOrderComparator(graph, true);
        Comparator yAxisOrder = new NodeOrderComparator(graph, false);

        return partitionRecursively(layers, density, nodes, 0, nodes.length, xAxisOrder, yAxisOrder, true, 0);
    }

    /**
     * Leaves take consecutive layer numbers from layer0, and the next free number is returned.
     * Example with density 200 and 500 nodes: 499 ≥ 200, so the cut is at 249; the half of 249
     * nodes splits into 124 and 125 (layers 0 and 1), and the half of 251 nodes splits into 125
     * and 126 (layers 2 and 3), giving 4 layers.
     */
    int partitionRecursively(IntMap layers, int density, Node2[] nodes, int from, int to, Comparator xAxisOrder,
            Comparator yAxisOrder, boolean xAxis, int layer0) {
        // This is one less than the range size, so a leaf holds at most density nodes; 201 nodes
        // give 200 and split into 100 and 101.
        int nodeCount = to - from - 1;

        if (nodeCount < density) {
            for (int i = from; i < to; i++)
                layers.set(nodes[i], layer0);
            layer0++;
        } else {
            // The range is sorted on the current axis, so the cut at the midpoint is a median
            // split.
            MathUtil.sort(nodes, from, to, (xAxis ? xAxisOrder : yAxisOrder));
            layer0 = partitionRecursively(layers, density, nodes, from, from + nodeCount / 2, xAxisOrder, yAxisOrder,
                    !xAxis, layer0);
            layer0 = partitionRecursively(layers, density, nodes, from + nodeCount / 2, to, xAxisOrder, yAxisOrder,
                    !xAxis, layer0);
        }

        return layer0;
    }

    /**
     * Returns the mean of all widths and heights, or 0 for an empty graph.
     */
    double computeAverageSpacing(AbstractGraphLayout graph) {
        if (graph.isEmptyGraph())
            return 0;
        double nodeSize = 0;
        for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
            nodeSize += graph.getWidth(nc.current());
            nodeSize += graph.getHeight(nc.current());
        }
        // Two nodes, 40x20 and 60x40, give (60 + 100) / 4 = 40.
        nodeSize /= 2.0 * graph.nodeCount();
        return nodeSize;
    }

    /**
     * Builds free regions at several grid spacings and returns the regions from the spacing with
     * the fewest of them, or null when the average spacing gives none.
     */
    Set findFreeRegions(AbstractGraphLayout graph, NodeMap layers) {
        double avgSpacing = computeAverageSpacing(graph);

        // find layer-crossing edges
        IntMap crossingEdges = Maps.fromArray(new boolean[graph.nodeCount()]);
        // The map is named for edges, but it marks nodes that touch a layer-crossing edge.
        for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
            Edge e = ec.current();

            if (layers.getInt(e.source()) != layers.getInt(e.target())) {
                crossingEdges.set(e.source(), true);
                crossingEdges.set(e.target(), true);
            }
        }

        Set result = buildGridRegions(graph, crossingEdges, avgSpacing);
        if (result == null)
            return null;

        double bestSpacing = avgSpacing;
        double bestSize = result.size();
        // With an average of 40 the spacings tried are 20, then 80, 160, 320 and 640. Ties keep
        // the spacing found earlier.
        for (double newSpacing = avgSpacing / 2; newSpacing > 10; newSpacing = newSpacing / 2) {
            result = buildGridRegions(graph, crossingEdges, newSpacing);
            if (result != null && result.size() < bestSize) {
                bestSize = result.size();
                bestSpacing = newSpacing;
            }
        }
        for (double newSpacing = avgSpacing * 2; newSpacing < 1000; newSpacing *= 2) {
            result = buildGridRegions(graph, crossingEdges, newSpacing);
            if (result != null && result.size() < bestSize) {
                bestSize = result.size();
                bestSpacing = newSpacing;
            }
        }

        // result holds the last spacing tried, so the regions are rebuilt for the best one.
        return buildGridRegions(graph, crossingEdges, bestSpacing);
    }

    /**
     * Lays a square grid of side avgSpacing over the nodes. Cells under marked nodes are excluded,
     * and cells under the other nodes become free units. Units next to each other are then merged
     * along x and then along y. Returns null when no free unit exists.
     */
    Set buildGridRegions(AbstractGraphLayout graph, NodeMap crossingEdges, double avgSpacing) {
        Set result = new HashSet();
        Set gridRects = new HashSet();
        Rectangle2D.Double currentGridRect = new Rectangle2D.Double();

        // find exclusion areas
        for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
            Node2 n = nc.current();
            if (crossingEdges.getBool(n)) {
                double nX = graph.getX(n);
                double nY = graph.getY(n);
                double nW = graph.getWidth(n);
                double nH = graph.getHeight(n);
                // The first cell starts at the multiple of the spacing found by truncating toward
                // zero, so cells line up across all nodes.
                for (double x = (int) (nX / avgSpacing) * avgSpacing; x < nX + nW; x += avgSpacing)
                    for (double y = (int) (nY / avgSpacing) * avgSpacing; y < nY + nH; y += avgSpacing) {
                        currentGridRect.setFrame(x, y, avgSpacing, avgSpacing);
                        // Rectangle2D compares by coordinates, and getBounds2D stores a copy
                        // because currentGridRect is reused.
                        if (!gridRects.contains(currentGridRect))
                            gridRects.add(currentGridRect.getBounds2D());
                    }
            }
        }

        // find free areas covered by the remaining nodes
        for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
            Node2 n = nc.current();
            if (crossingEdges.getBool(n))
                continue;
            double nX = graph.getX(n);
            double nY = graph.getY(n);
            double nW = graph.getWidth(n);
            double nH = graph.getHeight(n);
            // The label lets one exclusion cell end the scan of this node. Cells added before it
            // stay in result.
            cells:
            for (double x = (int) (nX / avgSpacing) * avgSpacing; x < nX + nW; x += avgSpacing)
                for (double y = (int) (nY / avgSpacing) * avgSpacing; y < nY + nH; y += avgSpacing) {
                    currentGridRect.setFrame(x, y, avgSpacing, avgSpacing);
                    if (gridRects.contains(currentGridRect)) {
                        // the node touches an exclusion cell, so only its own bounds are used
                        currentGridRect.setFrame(nX, nY, nW, nH);
                        result.add(currentGridRect.getBounds2D());
                        break cells;
                    }
                    if (!result.contains(currentGridRect))
                        result.add(currentGridRect.getBounds2D());
                }
        }

        // grow free area boxes to free regions in x-axis
        if (result.isEmpty())
            return null;
        // The array holds the same objects as the set, so growing lastGridUnit grows the stored
        // region.
        Rectangle2D.Double[] gridUnits = (Rectangle2D.Double[]) result.toArray(new Rectangle2D.Double[result.size()]);
        MathUtil.sort(gridUnits, new PointOrderComparator(this));
        Rectangle2D.Double lastGridUnit = gridUnits[0];
        for (int i = 1; i < gridUnits.length; i++) {
            Rectangle2D.Double current = gridUnits[i];
            // Units merge only when they touch exactly and share the same y span; cells at x = 0,
            // 40 and 80 of width 40 become one box of width 120.
            if (lastGridUnit.getMaxX() == current.getMinX() && lastGridUnit.getMinY() == current.getMinY()
                    && lastGridUnit.getMaxY() == current.getMaxY()) {
                // The hash depends on the coordinates, so the unit is removed before it is resized
                // and added back after.
                result.remove(lastGridUnit);
                result.remove(current);
                lastGridUnit.setFrame(lastGridUnit.x, lastGridUnit.y, lastGridUnit.width + current.width,
                        lastGridUnit.height);
                result.add(lastGridUnit);
            } else
                lastGridUnit = current;
        }

        // grow free area boxes to free regions in y-axis
        gridUnits = (Rectangle2D.Double[]) result.toArray(new Rectangle2D.Double[result.size()]);
        // The same merge is done along y, on the boxes from the x merge.
        MathUtil.sort(gridUnits, new RectangleOrderComparator(this));
        lastGridUnit = gridUnits[0];
        for (int i = 1; i < gridUnits.length; i++) {
            Rectangle2D.Double current = gridUnits[i];
            if (lastGridUnit.getMaxY() == current.getMinY() && lastGridUnit.getMinX() == current.getMinX()
                    && lastGridUnit.getMaxX() == current.getMaxX()) {
                result.remove(lastGridUnit);
                result.remove(current);
                lastGridUnit.setFrame(lastGridUnit.x, lastGridUnit.y, lastGridUnit.width,
                        lastGridUnit.height + current.height);
                result.add(lastGridUnit);
            } else
                lastGridUnit = current;
        }

        return result;
    }

    /**
     * Returns true only when the router mode is 0 and nodes plus edges reach the threshold; 700
     * nodes and 300 edges against 1000 return true.
     */
    boolean isBelowThreshold(AbstractGraphLayout graph, RouterState orthogonalRouter) {
        return orthogonalRouter.getMode() == 0
                && graph.nodeCount() + graph.edgeCount() >= getThreshold();
    }

}
