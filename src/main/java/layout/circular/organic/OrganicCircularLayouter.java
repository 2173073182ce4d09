package layout.circular.organic;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import app.algo.GraphConnectivity;
import app.algo.TreeUtil;
import app.algo.NodeSelector;
import app.algo.GraphChecker;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.Group;
import app.graph.IntMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.PointCursor;
import app.graph.PointIterator;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.core.LayoutFacade;
import layout.circular.core.RandomPlacer;
import app.layout.core2.Body;
import app.layout.core2.ForceModel;
import app.layout.core2.LayoutConstants;
import app.layout.core2.RestrictionContext;
import app.layout.core2.Settings;
import layout.circular.core.forces.SizedBody;
import layout.circular.curve.CurveLayout;
import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.OverlapSweep;
import app.util.MathUtil;
import app.util.SubgraphHider;
import app.util.RandomSource;

/**
 * The ring is expressed through fixedNodes: nodes marked true are the ones the superclass places
 * on the circle. The same map is given to each restriction context as its fixed-node map.
 */
class OrganicCircularLayouter extends CycleLayouter {
    /**
     * Upper bound on the outward growth steps refineRadialLayout takes while the overlap list is
     * not empty.
     */
    private static final int MAX_ITERATIONS = 5;

    /**
     * Candidate nodes taken from the cursor passed to computeRadius or doLayoutCore.
     * computeAngularOrder ranks them, and selectPeripheralNodes replaces them with the strategy's
     * selection.
     */
    private NodeCollection nodes;
    /**
     * Nodes marked fixed in every ring selection, whatever their score or position. computeRadius
     * replaces null with an empty collection.
     */
    private NodeCollection preservedNodes;
    /**
     * Per-run node map in which true marks a node as part of the ring. It is created at the start
     * of each run and handed back to the graph at its end, so it is valid only during a run.
     */
    private IntMap fixedNodes;
    /**
     * Radius the circumference calls for, raised to the minimum radius if smaller.
     * refineRadialLayout shrinks a larger layout down to it.
     */
    private double radius;
    /**
     * Graph size at the start of a run. mergeCommonNeighbors stops once the ring holds this many
     * nodes.
     */
    private int nodeCount;
    private boolean sequenced = false;
    /**
     * Body whose threshold and stiffness shape the spring force of the current phase. It is
     * replaced in computeRefinedLayout and again in refineRadialLayout.
     */
    private Body radiusProvider;
    /**
     * Map created at the start of computeRefinedLayout and handed back to the graph before that
     * method returns.
     */
    private IntMap savedLayoutMap;
    /**
     * Key of an optional node map on the graph. When that map is a Group, storePeripheralSequence
     * passes it the final ring nodes.
     */
    static final String PERIPHERAL_SEQUENCE_KEY =
            "y.layout.circular.OrganicCyclicLayouter.PERIPHERAL_SEQUENCE_DPKEY";

    public boolean getSequenced() {
        return this.sequenced;
    }

    public void setSequenced(boolean sequenced) {
        this.sequenced = sequenced;
    }

    public void setPreservedNodes(NodeCollection preservedNodes) {
        this.preservedNodes = preservedNodes;
    }

    /**
     * Throws ClassCastException when the context's settings object is not a Settings.
     */
    public void setIterationBudget(RestrictionContext restriction, long iterations) {
        Settings s1 = (Settings) restriction.getSettings();
        s1.setIterations(iterations);
    }

    /**
     * Returns the ring radius and leaves the ring in getNodes. Graphs with more than 8 nodes and
     * at least maxLevel nodes go through the force-based phases. Smaller graphs put every
     * candidate on the circle through the superclass. maxLevel is the larger of the preserved-node
     * count and 4(√n − 1) + 1. For 25 nodes that is 4·4 + 1 = 17, so the organic path is taken;
     * for 8 nodes the plain circle is used.
     */
    double computeRadius(NodeCursor cursor, double minRadius) {
        boolean flag = FLAG;
        double dimension = this.getCircumference();
        // Radius of a circle whose perimeter equals the circumference: 628.3 / 2π ≈ 100, raised to
        // minRadius if smaller.
        this.radius = Math.max(dimension / 6.283185307179586, minRadius);
        if (this.preservedNodes == null) {
            this.preservedNodes = new NodeCollection();
        }

        Graph graph = this.getGraph();
        int maxLevel = Math.max(this.preservedNodes.size(),
                (int) (4.0 * (Math.sqrt((double) graph.getNodeCount()) - 1.0) + 1.0));
        this.nodeCount = graph.getNodeCount();
        this.nodes = new NodeCollection(cursor);
        double first;
        RestrictionContext restriction;
        double rad;

        // Equivalent to n > 8 and n ≥ maxLevel. With 9 nodes, maxLevel is 4·(3 − 1) + 1 = 9, so 9
        // nodes already take this branch.
        if (graph.getNodeCount() > 8 && graph.getNodeCount() > maxLevel - 1) {
            this.fixedNodes = graph.createIntMap();
            restriction = new RestrictionContext(false);
            LayoutConstants constants = new LayoutConstants();
            restriction.setConstants(constants);
            restriction.setFixed(true);
            restriction.setFixedNodes(this.fixedNodes);
            // The budget grows with the number of nodes outside the current ring to the power
            // 0.75, floored at 500. With 16 such nodes it is 1000·16^0.75 = 8000.
            long maxIterations = Math.max((long) (1000.0 * Math.pow((double) (graph.getNodeCount() - this.getNodes().size()), 0.75)), 500L);
            Settings settings = new Settings();
            settings.setIterations(maxIterations);
            settings.setTolerance(0.05);
            settings.setThreshold(0.03);
            restriction.setSettings(settings);
            restriction.addListener(new RestrictionModifier());
            restriction.addListener(new WeightUpdater(this));
            // Sequenced graphs start from a radial layout of the whole graph. Other graphs start
            // by ranking nodes by their cyclic neighbour distance.
            if (this.sequenced) {
                first = this.computeInitialRadius(restriction, constants);
                if (flag) {
                    first = this.computeRefinedLayout(restriction, minRadius, maxLevel, constants);
                }
            } else {
                first = this.computeRefinedLayout(restriction, minRadius, maxLevel, constants);
            }

            // Second phase: starting from the first phase's radius, it spreads the nodes with size
            // and centre forces and re-places the ring.
            rad = this.refineRadialLayout(restriction, first, constants, this.getMinDistance());
            this.storePeripheralSequence();
            // The map is valid only within this run, so it is handed back here after its last use.
            graph.restoreNodeMap(this.fixedNodes);
            return rad;
        } else {
            // The angle passed is π/n, half of the 2π/n step between n evenly spread nodes; for 6
            // nodes that is 30°.
            this.setAngle(3.141592653589793 / (double) graph.getNodeCount());
            // On this path every candidate node forms the ring.
            this.setNodes(this.nodes);
            return super.computeRadius(this.nodes.cursor(), minRadius);
        }
    }

    /**
     * Builds a start layout, centres it on the origin, then runs a radial layout whose reported
     * nodes become the ring. Returns that radial layout's radius.
     */
    private double computeInitialRadius(RestrictionContext restriction, LayoutConstants constants) {
        boolean flag = FLAG;
        AbstractGraphLayout graph = this.getGraph();
        prepared:
        {
            // When isFixed() is false, the current coordinates are replaced by a fresh compact
            // orthogonal layout. Otherwise the existing positions feed the radial layout directly.
            if (!this.isFixed()) {
                this.setNodes(new NodeCollection());
                EdgeGroup edgeGroup = new EdgeGroup();
                // Trees keep the empty edge group, so no bends are cleared below.
                if (!TreeUtil.isTree(graph)) {
                    edgeGroup = GraphConnectivity.edgeGroupOf(graph);
                }

                LayoutFacade facade = new LayoutFacade();
                facade.setSpacing(0.3);
                facade.setCompact(true);
                facade.setOrthogonal(true);
                facade.setRatio(0.5);
                facade.setRadius((double) this.getMinDistance());
                facade.setMinSize(this.getMinDistance());
                facade.apply();
                facade.doLayout(graph);
                // Bends on the group's edges after the facade layout are removed, leaving those
                // edges straight.
                if (edgeGroup.size() > 0) {
                    EdgeCursor edgeCursor = edgeGroup.cursor();
                    while (edgeCursor.valid()) {
                        graph.clearEdgeBends(edgeCursor.edge());
                        edgeCursor.next();
                        if (flag) {
                            break prepared;
                        }
                    }
                }

                // Outside mode, the scale passed is span divided by the farthest node distance. A
                // farthest node at 400 with span 200 gives 0.5.
                if (!this.isMode()) {
                    double maxRadius = this.computeMaxRadius();
                    CurveLayout curve = new CurveLayout();
                    curve.setScale(this.getSpan() / maxRadius);
                    curve.apply(graph);
                }
            }
        }

        RadialLayout radial = new RadialLayout();
        radial.setFixedNodes(this.fixedNodes);
        radial.setAutoRadius(this.isMode());
        // The bounds are taken before the move below. Their centre becomes the origin, and their
        // size feeds the spacing.
        Rectangle2D bounds = BusRouteGeometry.boundsOf(graph, graph.getNodeCursor());
        Point2D2 center = new Point2D2(bounds.getCenterX(), bounds.getCenterY());
        double cx = center.getX();
        double cy = center.getY();
        NodeCursor cursor = graph.getNodeCursor();

        // Centers the graph at the origin, then picks the spacing of the radial layout.
        while (true) {
            diagonal:
            {
                if (cursor.valid()) {
                    // Shifts every node by minus the bounds centre, so that centre lands on the
                    // origin.
                    graph.moveNode(cursor.node(), -cx, -cy);
                    cursor.next();
                    if (flag) {
                        break diagonal;
                    }
                    continue;
                }

                // Without the fixed setting, the spacing is the node size. With it, the spacing is
                // half the bounds' diagonal: a 60 × 80 box gives √(30² + 40²) = 50.
                if (!this.isFixed()) {
                    radial.setSpacing(this.getNodeSize());
                    radial.setReversed(false);
                    if (!flag) {
                        break;
                    }
                }
            }

            double halfHeight = bounds.getHeight() / 2.0;
            double halfWidth = bounds.getWidth() / 2.0;
            radial.setSpacing(Math.sqrt(halfHeight * halfHeight + halfWidth * halfWidth));
            radial.setReversed(false);
            break;
        }

        // Outside mode the base radius is pinned to span. In mode, setAutoRadius lets the radial
        // layout choose it.
        if (!this.isMode()) {
            radial.setBaseRadius(this.getSpan());
        }

        radial.doLayout(graph);
        // The preserved nodes are fixed with the ring the radial layout picks, so they stay on it.
        if (this.preservedNodes != null) {
            for (Iterator iterator = this.preservedNodes.iterator(); iterator.hasNext();) {
                this.fixedNodes.set((Node2) iterator.next(), true);
            }
        }
        // The nodes the radial layout reports replace the ring.
        this.setNodes(radial.getNodes());
        return radial.getRadius();
    }

    /**
     * Places a first ring, lets the other nodes settle inside it under a spring force and a
     * boundary, then re-selects the ring from the nodes that ended up outermost. The final radius
     * is computed with the farthest node's distance from the origin as the minimum radius.
     */
    private double computeRefinedLayout(RestrictionContext restriction, double radiusIn, int maxLevel, LayoutConstants constants) {
        boolean flag = FLAG;
        AbstractGraphLayout graph = this.getGraph();
        this.savedLayoutMap = graph.createIntMap();
        NodeSelector strategy = this.getStrategy();
        double result;
        // A centred strategy with the fixed setting picks the ring from the current geometry.
        // Otherwise the ring comes from the neighbour-distance ranking.
        if (this.isFixed() && strategy instanceof CenteredStrategy) {
            this.selectPeripheralNodes();
            Node2 first = this.getNodes().getFirst();
            double cx = ((CenteredStrategy) strategy).getCenter().getX();
            double cy = ((CenteredStrategy) strategy).getCenter().getY();
            // The ring starts at the angle of its first node as seen from the strategy's centre. A
            // node at offset (0, 10) from the centre gives π/2.
            this.setAngle(Math.atan2(graph.getCenterY(first) - cy, graph.getCenterX(first) - cx));
            result = super.computeRadius(this.getNodes().cursor(), radiusIn);
            if (flag) {
                this.computeAngularOrder(maxLevel, graph.getNodeCount());
                this.setAngle(3.141592653589793 / (double) this.getNodes().cursor().size());
                result = super.computeRadius(this.getNodes().cursor(), radiusIn);
            }
        } else {
            this.computeAngularOrder(maxLevel, graph.getNodeCount());
            this.setAngle(3.141592653589793 / (double) this.getNodes().cursor().size());
            result = super.computeRadius(this.getNodes().cursor(), radiusIn);
        }

        // Every node not on the ring is put at the origin, so the simulation starts them from the
        // centre.
        this.resetUnfixedNodes();
        this.radiusProvider = new RadiusBody(this);
        // The threshold is the ring radius and the stiffness a fifth of it, for example 40 for
        // radius 200.
        this.radiusProvider.setThreshold(result);
        this.radiusProvider.setStiffness(0.2 * result);
        ForceModel force = new ForceModel(this.radiusProvider, ForceModel.SPRING, 0.0, 1.0);
        force.setWeight(1.0);
        force.setMode(ForceModel.MODE_REPEL);
        restriction.addForce(force);
        // The boundary uses the ring radius and a threshold of 20% of it. It is registered only
        // for the addGraph run and removed right after.
        BoundaryBody boundary = new BoundaryBody(this);
        restriction.addBoundary(boundary);
        boundary.setRadius(result);
        boundary.setThreshold(0.2 * result);
        restriction.addSpacing(this.getMinDistance());
        restriction.setMinDistance(this.getMinDistance());
        constants.setMinDistance(2.0);
        restriction.addGraph(graph);
        restriction.remove(boundary);
        restriction.setForce(force);
        // savedLayoutMap is handed back once the simulation has run.
        graph.restoreNodeMap(this.savedLayoutMap);
        double maxR = this.computeMaxRadius();
        // Nodes within max(nodeSize / 2, minDistance) of the farthest distance join the ring. With
        // a farthest distance of 300 and a gap of 20, every node at 280 or beyond is fixed.
        this.fixOuterNodes(maxR, Math.max(this.getNodeSize() / 2.0, this.getMinDistance()));
        // Free nodes lying between two ring neighbours are added to the ring as well.
        this.mergeCommonNeighbors();
        Node2 node = this.getNodes().getFirst();
        // The ring keeps the angle its first node reached, measured around the origin.
        this.setAngle(Math.atan2(graph.getCenterY(node), graph.getCenterX(node)));
        return super.computeRadius(this.getNodes().cursor(), maxR);
    }

    /**
     * Refines a layout centred on the origin. It registers a node-size force and a spring tied to
     * the ring radius, runs the context on the graph, fixes the outermost nodes as the ring and
     * places them. It then pushes inner nodes outward and, in mode, grows the layout while
     * overlaps remain. Returns the final ring radius.
     */
    private double refineRadialLayout(RestrictionContext restriction, double radiusArg, LayoutConstants constants, double minDist) {
        boolean flag = FLAG;
        double r = radiusArg;
        // In mode with the fixed setting, the radius is at least the circumference divided by 2π.
        if (this.isMode() && this.isFixed()) {
            r = Math.max(radiusArg, this.getCircumference() / 6.283185307179586);
        }

        AbstractGraphLayout graph = this.getGraph();
        // In mode, a layout larger than the target radius is shrunk to it. r = 200 and radius =
        // 150 give scale 0.75, after which r is 150.
        if (this.isMode() && r > this.radius) {
            double scale = this.radius / r;
            CurveLayout curve = new CurveLayout();
            curve.setScale(scale);
            curve.setClosed(false);
            curve.apply(graph);
            r = this.radius;
        }

        constants.setMargin(3.0);
        restriction.setMinDistance(minDist);
        restriction.addSpacing(minDist);
        // The size force reaches up to the larger of the minimum distance and the node size. It
        // uses weight 0.25 and clamp mode.
        ForceModel sizeForce = new ForceModel(new SizedBody(), ForceModel.SIZE, 0.0, Math.max(minDist, this.getNodeSize()));
        ((SizedBody) sizeForce.getBody()).setSize(minDist);
        sizeForce.setWeight(0.25);
        sizeForce.setMode(ForceModel.MODE_CLAMP);
        restriction.addForce(sizeForce);
        this.radiusProvider = new Body();
        // half is half the larger of minDist and the node size. The spring threshold becomes r −
        // half, for example 85 for r = 100 and half = 15.
        double half = Math.max(minDist / 2.0, this.getNodeSize() / 2.0);
        this.radiusProvider.setThreshold(r - half);
        this.radiusProvider.setStiffness(half);
        ForceModel centerForce = new ForceModel(this.radiusProvider, ForceModel.SPRING, 0.0, 1.0);
        restriction.addForce(centerForce);
        centerForce.setWeight(1.0);
        long iterations;
        // The budget is 1000 · (nodes off the ring)^0.75, as in computeRadius, raised to at least
        // 200 below.
        if (this.isMode() && !this.sequenced) {
            iterations = restriction.getConstraints().getMaxIterations();
            if (flag) {
                iterations = (long) (1000.0 * Math.pow((double) (graph.getNodeCount() - this.getNodes().size()), 0.75));
            }
        } else {
            iterations = (long) (1000.0 * Math.pow((double) (graph.getNodeCount() - this.getNodes().size()), 0.75));
        }

        this.setIterationBudget(restriction, Math.max(200L, iterations));
        restriction.addGraph(graph);
        if (this.isMode()) {
            // The fixed seed 42 makes the random placement the same from run to run.
            RandomSource random = new RandomSource(42L);
            new RandomPlacer(random, minDist).doLayout(graph);
        }

        double radiusNow = r;
        double maxR = this.computeMaxRadius();
        // After the run, nodes within half a node size of the farthest distance join the ring.
        this.fixOuterNodes(maxR, this.getNodeSize() / 2.0);
        Node2 first = this.getNodes().getFirst();
        double angle = Math.atan2(graph.getCenterY(first), graph.getCenterX(first));
        double maxDist;
        // In mode, the superclass computes a new radius with maxR as the minimum. Otherwise, the
        // superclass's doLayoutCore places the ring with minimum radius 0.
        if (this.isMode()) {
            this.setAngle(angle);
            maxR = super.computeRadius(this.getNodes().cursor(), maxR);
            if (flag) {
                this.setAngle(angle);
                super.doLayoutCore(this.getNodes().cursor(), 0.0);
            }
        } else {
            this.setAngle(angle);
            super.doLayoutCore(this.getNodes().cursor(), 0.0);
        }

        maxDist = 0.0;
        NodeCursor cursor;
        DoubleRect bounds;
        double inner;
        double scale2;
        label130:
        {
            cursor = this.getNodes().cursor();

            // maxDist becomes the largest width or height among the ring nodes.
            while (cursor.valid()) {
                bounds = graph.getNodeRect(cursor.node());
                maxDist = Math.max(maxDist, bounds.getHeight());
                inner = Math.max(maxDist, bounds.getWidth());
                if (flag) {
                    scale2 = inner;
                    break label130;
                }

                maxDist = inner;
                cursor.next();
                if (flag) {
                    break;
                }
            }

            // Ratio of the room left inside the ring to the radius used so far. maxR 220, a
            // largest ring node of 20 and radiusNow 100 give (220 − 20) / 100 = 2.0.
            scale2 = (maxR - maxDist) / radiusNow;
        }

        // Only a ratio above 1 is applied, so inner nodes move out but never in. Fixed nodes keep
        // their positions.
        if (scale2 > 1.0) {
            this.scaleUnfixedNodes(scale2);
        }

        if (this.isMode()) {
            // Builds overlap entries from node rectangles widened by half of minDist on each side,
            // then keeps only those within minDist.
            ItemList list = this.buildOverlapList(graph.getNodeCursor(), minDist);
            this.pruneEntries(list, minDist);
            // The step is a fifth of the largest ring node, but at least 5. maxDist 40 gives 8, so
            // maxR 100 grows to 108 by factor 1.08.
            double growth = Math.max(maxDist / 5.0, 5.0);
            int tries = 0;

            do {
                // Returns once no entry is left, or after MAX_ITERATIONS growth steps.
                if (list.isEmpty() || tries++ >= MAX_ITERATIONS) {
                    return maxR;
                }

                double next = maxR + growth;
                // Every node, ring included, scales about the origin, so the ring radius grows
                // with the layout.
                this.scaleNodePositions(next / maxR);
                this.pruneEntries(list, minDist);
                maxR = next;
            } while (!flag);
        }

        return maxR;
    }

    /**
     * Multiplies every node centre by factor, scaling the layout about the origin; 1.1 moves (50,
     * 0) to (55, 0).
     */
    private void scaleNodePositions(double factor) {
        boolean flag = FLAG;
        AbstractGraphLayout graph = this.getGraph();
        NodeCursor cursor = graph.getNodeCursor();

        while (cursor.valid()) {
            Node2 node = cursor.node();
            graph.setCenterXY(node, graph.getCenterX(node) * factor, graph.getCenterY(node) * factor);
            cursor.next();
            if (flag) {
                break;
            }
        }

    }

    /**
     * Grows the rectangle by margin on every side: (10, 10, 20 × 20) with margin 5 becomes (5, 5,
     * 30 × 30).
     */
    private static DoubleRect inflateRectangle(DoubleRect rect, double margin) {
        return new DoubleRect(rect.getX() - margin, rect.getY() - margin, rect.getWidth() + 2.0 * margin, rect.getHeight() + 2.0 * margin);
    }

    /**
     * Removes every entry for which isWithin(d) is false.
     */
    private void pruneEntries(ItemList list, double d) {
        boolean flag = FLAG;
        PointIterator it = list.listCursor();

        while (it.valid()) {
            if (!((CrossingEdge) it.current()).isWithin(d)) {
                list.remove(it);
            }

            it.next();
            if (flag) {
                break;
            }
        }

    }

    /**
     * Each node rectangle grows by d/2 on all sides, so the widened rectangles of two nodes meet
     * once the nodes come within d of each other. The method sweeps over them with an
     * EdgeCollector and returns the collector's list.
     */
    private ItemList buildOverlapList(NodeCursor cursor, double d) {
        boolean flag = FLAG;
        ItemList list = new ItemList();

        double half = d * 0.5;

        while (cursor.valid()) {
            Node2 node = cursor.node();
            list.add(new NodeMapping(node, inflateRectangle(this.getGraph().getNodeRect(node), half)));
            cursor.next();
            if (flag) {
                break;
            }
        }

        EdgeCollector collector = new EdgeCollector(this);
        OverlapSweep.sort(list, collector);
        return collector.getEdges();
    }

    // Ranks nodes by the cyclic distance to their neighbours and fixes the best-ranked ones on the cycle.
    private void computeAngularOrder(int lo, int hi) {
        // lo is the least number of nodes fixed from the front of the ranking, and hi bounds the
        // indices scanned. nodeArray holds only the candidate nodes, while count is the node count
        // of the whole graph.
        boolean flag = FLAG;
        AbstractGraphLayout graph = this.getGraph();
        IntMap angles = graph.createIntMap();
        int count = graph.getNodeCount();
        // Preserved nodes are fixed first, so they score −1 below.
        if (this.preservedNodes != null) {
            Iterator iterator = this.preservedNodes.iterator();

            while (iterator.hasNext()) {
                Node2 node = (Node2) iterator.next();
                if (flag) {
                    break;
                }
                this.fixedNodes.set(node, true);
            }
        }

        Node2[] nodeArray = this.nodes.toArray();
        // order holds each candidate's position in the candidate sequence; cyclic distances are
        // measured on these positions.
        IntMap order = graph.createIntMap();
        int index = 0;
        NodeCursor orderCursor = this.nodes.cursor();

        while (orderCursor.valid()) {
            order.set(orderCursor.node(), index);
            orderCursor.next();
            ++index;
            if (flag) {
                break;
            }
        }

        // Whether the graph is a sequence; if so, its degree-1 nodes score 0.
        boolean sequence = GraphChecker.isSequence(graph);
        int i = 0;

        while (true) {
            int start = i;
            int length = nodeArray.length;

            block59:
            while (true) {
                int fixed;
                if (start < length) {
                    Node2 node = nodeArray[i];
                    fixed = this.fixedNodes.getBool(node) ? 1 : 0;
                    if (!flag) {
                        scored:
                        {
                            // Already-fixed nodes score −1 and degree-1 nodes of a sequence score
                            // 0. Both pass the ≤ 0 test below, so they end up fixed whatever their
                            // rank.
                            if (fixed != 0) {
                                angles.set(node, -1);
                                if (!flag) {
                                    break scored;
                                }
                            }

                            if (sequence && node.degree() == 1) {
                                angles.set(node, 0);
                                if (!flag) {
                                    break scored;
                                }
                            }

                            int sum = 0;
                            EdgeCursor edges = node.edges();

                            while (edges.valid()) {
                                int other = order.getInt(edges.edge().opposite(node));
                                start = i;
                                length = other;
                                if (flag) {
                                    continue block59;
                                }

                                if (start > length) {
                                    // Each edge adds the shorter way around the cycle between the
                                    // two positions, minus 1, so adjacent positions add 0. With
                                    // count 10, positions 9 and 1 give min(8, 2) − 1 = 1, and
                                    // positions 2 and 7 give min(5, 5) − 1 = 4.
                                    fixed = Math.min(i - other, other + count - i) - 1;
                                    if (flag) {
                                        fixed = Math.min(other - i, count + i - other) - 1;
                                    }
                                } else {
                                    fixed = Math.min(other - i, count + i - other) - 1;
                                }

                                sum += fixed;
                                edges.next();
                                if (flag) {
                                    break;
                                }
                            }

                            angles.set(node, sum);
                        }

                        ++i;
                        if (!flag) {
                            break;
                        }

                        MathUtil.sort(nodeArray, MathUtil.comparatorOf(angles));
                        i = 0;
                        fixed = 0;
                    }
                } else {
                    // Nodes are sorted by score and then scanned in that order.
                    MathUtil.sort(nodeArray, MathUtil.comparatorOf(angles));
                    i = 0;
                    fixed = 0;
                }

                int j = fixed;

                // The first lo nodes scanned, and any node scoring 0 or less, are fixed. i counts
                // the nodes fixed here.
                while (j < hi) {
                    Node2 node = nodeArray[j];
                    if (i < lo || angles.getInt(node) <= 0) {
                        this.fixedNodes.set(node, true);
                        ++i;
                    }

                    ++j;
                    if (flag) {
                        break;
                    }
                }

                // The ring becomes the candidates that are now fixed, kept in candidate order.
                NodeCollection subset = new NodeCollection();
                NodeCursor subsetCursor = this.nodes.cursor();

                int fixedCount;
                while (true) {
                    if (subsetCursor.valid()) {
                        Node2 node = subsetCursor.node();
                        fixedCount = this.fixedNodes.getBool(node) ? 1 : 0;
                        if (flag) {
                            break;
                        }

                        if (fixedCount != 0) {
                            subset.add(node);
                        }

                        subsetCursor.next();
                        if (!flag) {
                            continue;
                        }
                    }

                    this.setNodes(subset);
                    fixedCount = this.getNodes().size();
                    break;
                }

                // When the ring holds at most hi nodes, free nodes between two ring neighbours are
                // merged in.
                if (fixedCount <= hi) {
                    this.mergeCommonNeighbors();
                }

                // Both the score map and the position map are handed back before returning.
                graph.restoreNodeMap(angles);
                graph.restoreNodeMap(order);
                return;
            }
        }
    }

    // Inserts free nodes between two adjacent fixed neighbours on the cycle.
    private void mergeCommonNeighbors() {
        // Runs passes over the free nodes until a pass adds none or the ring holds every node of
        // the graph.
        boolean flag = FLAG;
        NodeCollection ring = this.getNodes();
        // A ring that already holds nodeCount nodes leaves nothing to merge.
        if (ring.size() >= this.nodeCount) {
            return;
        }

        // candidates collects every node not yet fixed.
        NodeCollection candidates = new NodeCollection();
        NodeCursor cursor = this.getGraph().getNodeCursor();

        while (true) {
            boolean fixed = false;
            int pass;
            if (cursor.valid()) {
                Node2 node = cursor.node();
                fixed = this.fixedNodes.getBool(node);
                if (!flag) {
                    if (!fixed) {
                        candidates.add(node);
                    }

                    cursor.next();
                    if (!flag) {
                        continue;
                    }

                    pass = 0;
                } else {
                    pass = 1;
                }
            } else {
                pass = 0;
            }

            l2:
            while (true) {
                if (pass != 0) {
                    boolean changed = fixed;
                    NodeCursor nextCursor = candidates.cursor();

                    while (true) {
                        NodeCursor candidateCursor = nextCursor;

                        while (true) {
                            if (candidateCursor.valid()) {
                                Node2 node = candidateCursor.node();
                                // Gathers the candidate's fixed neighbours; only a candidate with
                                // exactly two of them qualifies.
                                NodeCollection fixedNeighbors = new NodeCollection();
                                nextCursor = node.neighbors();
                                if (flag) {
                                    break;
                                }

                                NodeCursor neighborCursor = nextCursor;

                                int neighborCount;
                                while (true) {
                                    if (neighborCursor.valid()) {
                                        Node2 neighbor = neighborCursor.node();
                                        neighborCount = this.fixedNodes.getBool(neighbor) ? 1 : 0;
                                        if (flag) {
                                            break;
                                        }

                                        if (neighborCount != 0) {
                                            fixedNeighbors.add(neighbor);
                                        }

                                        neighborCursor.next();
                                        if (!flag) {
                                            continue;
                                        }
                                    }

                                    neighborCount = fixedNeighbors.size();
                                    break;
                                }

                                label64:
                                {
                                    if (neighborCount == 2) {
                                        Node2 firstNeighbor = fixedNeighbors.getFirst();
                                        Node2 lastNeighbor = fixedNeighbors.getLast();
                                        PointCursor firstCell = ring.find(firstNeighbor);
                                        PointCursor lastCell = ring.find(lastNeighbor);
                                        // If the first neighbour's cell maps through
                                        // representative to the second neighbour's cell, the node
                                        // is assigned at the first neighbour's cell. The reverse
                                        // case assigns it at the second's cell. Either way the
                                        // node is fixed and dropped from the candidates.
                                        if (ring.representative(firstCell) == lastCell) {
                                            ring.assign(node, firstCell);
                                            this.fixedNodes.set(node, true);
                                            candidates.remove(node);
                                            changed = true;
                                            if (!flag) {
                                                break label64;
                                            }
                                        }

                                        if (ring.representative(lastCell) == firstCell) {
                                            ring.assign(node, lastCell);
                                            this.fixedNodes.set(node, true);
                                            candidates.remove(node);
                                            changed = true;
                                        }
                                    }
                                }

                                // Returns as soon as the ring covers the whole graph.
                                if (ring.size() >= this.nodeCount) {
                                    return;
                                }

                                candidateCursor.next();
                                if (!flag) {
                                    continue;
                                }
                            }

                            // A pass that merged nothing ends the method. Otherwise another pass
                            // runs, since a newly fixed node can give a neighbour its second fixed
                            // neighbour.
                            if (!changed) {
                                return;
                            }

                            pass = 0;
                            continue l2;
                        }
                    }
                }

                fixed = false;
                pass = 1;
            }

        }
    }

    /**
     * Multiplies the centres of nodes that are not fixed by d, scaling about the origin. Fixed
     * nodes keep their positions.
     */
    private void scaleUnfixedNodes(double d) {
        boolean flag = FLAG;
        AbstractGraphLayout graph = this.getGraph();
        NodeCursor cursor = graph.getNodeCursor();

        while (cursor.valid()) {
            Node2 node = cursor.node();
            if (!this.fixedNodes.getBool(node)) {
                graph.setCenterXY(node, graph.getCenterX(node) * d, graph.getCenterY(node) * d);
            }

            cursor.next();
            if (flag) {
                break;
            }
        }

    }

    /**
     * Largest distance of any node centre from the origin, or 0 for an empty graph. A single node
     * at (30, 40) gives 50.
     */
    private double computeMaxRadius() {
        boolean flag = FLAG;
        double maxRadius = 0.0;
        AbstractGraphLayout graph = this.getGraph();
        NodeCursor cursor = graph.getNodeCursor();

        while (cursor.valid()) {
            Node2 node = cursor.node();
            double x = graph.getCenterX(node);
            double y = graph.getCenterY(node);
            double candidate = Math.max(maxRadius, Math.sqrt(x * x + y * y));
            if (flag) {
                return candidate;
            }

            maxRadius = candidate;
            cursor.next();
            if (flag) {
                break;
            }
        }

        return maxRadius;
    }

    /**
     * Marks nodes at distance maxRadius − gap or more as fixed. Every fixed node, old or new, then
     * becomes the ring, sorted with DistanceComparator. With maxRadius 100 and gap 10 the cut is
     * 90.
     */
    private void fixOuterNodes(double maxRadius, double gap) {
        boolean flag = FLAG;
        NodeCollection outer = new NodeCollection();
        AbstractGraphLayout graph = this.getGraph();
        NodeCursor cursor = graph.getNodeCursor();

        while (cursor.valid()) {
            Node2 node = cursor.node();
            double x = graph.getCenterX(node);
            double y = graph.getCenterY(node);
            double distance = Math.sqrt(x * x + y * y);
            if (flag) {
                return;
            }

            if (distance >= maxRadius - gap) {
                this.fixedNodes.set(node, true);
            }

            if (this.fixedNodes.getBool(node)) {
                outer.add(node);
            }

            cursor.next();
            if (flag) {
                break;
            }
        }

        MathUtil.sort(outer, new DistanceComparator(this, graph));
        this.setNodes(outer);
    }

    /**
     * Lays out the cycle directly instead of returning a radius. It builds a fresh fixed-node map
     * and restriction context, then either ranks the candidates and refines, or, for sequenced
     * graphs, starts from the radial layout.
     */
    void doLayoutCore(NodeCursor cursor, double minRadius) {
        boolean flag = FLAG;
        AbstractGraphLayout graph = this.getGraph();
        this.fixedNodes = graph.createIntMap();
        this.nodes = new NodeCollection(cursor);
        RestrictionContext restriction = new RestrictionContext(false);
        LayoutConstants constants = new LayoutConstants();
        restriction.setConstants(constants);
        restriction.setFixed(true);
        restriction.setFixedNodes(this.fixedNodes);
        restriction.addListener(new RestrictionModifier());
        restriction.addListener(new WeightUpdater(this));
        this.nodeCount = graph.getNodeCount();
        if (!this.sequenced) {
            // At least 8 top-ranked candidates are fixed as the initial ring.
            this.computeAngularOrder(8, this.nodeCount);
            // The force phase runs only when the graph has more than 8 nodes and some node is off
            // the ring. Otherwise every candidate is placed on the circle.
            if (graph.getNodeCount() > 8 && graph.getNodeCount() > this.getNodes().size()) {
                this.setAngle(3.141592653589793 / (double) this.getNodes().size());
                super.doLayoutCore(this.getNodes().cursor(), 0.0);
                this.resetUnfixedNodes();
                // The minimum spacing is span / √n: span 300 and 9 nodes give 100.
                this.refineRadialLayout(restriction, this.getSpan(), constants, this.getSpan() / Math.sqrt((double) graph.getNodeCount()));
                if (flag) {
                    this.computeInitialRadius(restriction, constants);
                    this.refineRadialLayout(restriction, this.getSpan(), constants, this.getSpan() / Math.sqrt((double) graph.getNodeCount()));
                }
            } else {
                this.setAngle(3.141592653589793 / (double) graph.getNodeCount());
                super.doLayoutCore(this.nodes.cursor(), 0.0);
                this.setNodes(this.nodes);
                // On the plain-circle path the map is handed back here, and no sequence is stored.
                graph.restoreNodeMap(this.fixedNodes);
                return;
            }
        } else {
            this.computeInitialRadius(restriction, constants);
            this.refineRadialLayout(restriction, this.getSpan(), constants, this.getSpan() / Math.sqrt((double) graph.getNodeCount()));
        }

        graph.restoreNodeMap(this.fixedNodes);
        this.storePeripheralSequence();
    }

    /**
     * Passes a copy of the ring to the Group stored under PERIPHERAL_SEQUENCE_KEY, if the graph
     * has one. Any other kind of map is ignored.
     */
    private void storePeripheralSequence() {
        AbstractGraphLayout graph = this.getGraph();
        NodeMap map = graph.getNodeMap(PERIPHERAL_SEQUENCE_KEY);
        if (map instanceof Group) {
            ((Group) map).apply(graph, new NodeCollection(this.getNodes().cursor()));
        }

    }

    /**
     * Moves every node that is not fixed to the origin, so the next force run starts them at the
     * centre.
     */
    void resetUnfixedNodes() {
        boolean flag = FLAG;
        AbstractGraphLayout graph = this.getGraph();
        NodeCursor cursor = graph.getNodeCursor();

        while (cursor.valid()) {
            Node2 node = cursor.node();
            if (!this.fixedNodes.getBool(node)) {
                graph.setCenterXY(node, 0.0, 0.0);
            }

            cursor.next();
            if (flag) {
                break;
            }
        }

    }

    // Lays out the graph without its outliers radially and fixes the nodes on the outer ring.
    private void selectPeripheralNodes() {
        // dir is the centroid of all node centres, and each node's value is measured from it. The
        // sample variance is (n·Σx² − (Σx)²) / (n(n − 1)); values 1 and 3 give (2·10 − 16) / (2·1)
        // = 2.
        boolean flag = FLAG;
        AbstractGraphLayout graph = this.getGraph();
        Point2D2 dir = this.computeCentroid(graph.getNodeCursor());
        double sum = 0.0;
        double sumSq = 0.0;
        double count = (double) graph.getNodeCount();
        NodeCursor cursor = graph.getNodeCursor();

        double mean;
        double tmp;
        while (true) {
            if (cursor.valid()) {
                double proj = dir.projectOn(graph.getCenter(cursor.node()));
                sum += proj;
                tmp = sumSq + proj * proj;
                if (flag) {
                    break;
                }

                sumSq = tmp;
                cursor.next();
                if (!flag) {
                    continue;
                }
            }

            tmp = sum / count;
            break;
        }

        mean = tmp;
        double variance = (count * sumSq - sum * sum) / (count * (count - 1.0));
        // Rounding can make the difference slightly negative, so it is clamped to 0.
        if (variance < 0.0) {
            variance = 0.0;
        }

        double deviation = Math.sqrt(variance);
        NodeCollection selected = new NodeCollection();
        NodeCursor c;
        // Outliers are looked for only when the spread exceeds 0.1. A node is an outlier when its
        // distance from the centroid lies more than two deviations from the mean, so with mean 50
        // and deviation 10 that is outside [30, 70].
        if (deviation > 0.1) {
            c = graph.getNodeCursor();

            do {
                if (!c.valid()) {
                    break;
                }

                Node2 node = c.node();
                double proj = dir.projectOn(graph.getCenter(node));
                if (proj < mean - 2.0 * deviation || proj > mean + 2.0 * deviation) {
                    selected.add(node);
                }

                c.next();
            } while (!flag);
        }

        // Outliers are hidden while the radial layout runs and restored afterwards, so the radial
        // layout works on the graph without them.
        SubgraphHider subset = new SubgraphHider(graph);
        subset.setMembers(selected);
        RadialLayout radial = new RadialLayout();
        radial.setReversed(true);
        radial.setPosition(dir);
        radial.setFixedNodes(this.fixedNodes);
        radial.setAutoRadius(false);
        // The radial layout is positioned at dir and uses the mean value as both its base radius
        // and its spacing.
        radial.setBaseRadius(mean);
        radial.setSpacing(mean);
        radial.setReversed(true);
        radial.doLayout(graph);
        NodeCollection ring = radial.getNodes();
        subset.restore();
        // The mean is recomputed over the radial ring, measured from that ring's own centroid.
        Point2D2 dir2 = this.computeCentroid(ring.cursor());
        double sum2 = 0.0;
        double count2 = (double) ring.size();
        NodeCursor ringCursor = ring.cursor();

        while (true) {
            if (ringCursor.valid()) {
                sum2 += dir2.projectOn(graph.getCenter(ringCursor.node()));
                ringCursor.next();
                if (flag) {
                    break;
                }

                if (!flag) {
                    continue;
                }
            }

            mean = sum2 / count2;
            break;
        }

        NodeCursor bc = graph.getNodeCursor();

        label201:
        while (true) {
            if (bc.valid()) {
                Node2 node = bc.node();
                double proj = dir2.projectOn(graph.getCenter(node));
                if (flag) {
                    break;
                }

                // Nodes no more than one node size nearer to the ring's centroid than the ring's
                // mean distance, or farther, become fixed.
                if (proj >= mean - this.getNodeSize()) {
                    this.fixedNodes.set(node, true);
                }

                bc.next();
                if (!flag) {
                    continue;
                }
            }

            // Preserved nodes are fixed as well.
            if (this.preservedNodes != null) {
                Iterator iterator = this.preservedNodes.iterator();

                while (iterator.hasNext()) {
                    Node2 node = (Node2) iterator.next();
                    this.fixedNodes.set(node, true);
                    if (flag) {
                        break label201;
                    }
                }
            }

            // The ring is emptied here and refilled below.
            this.setNodes(new NodeCollection());
            break;
        }

        NodeSelector strategy = this.getStrategy();
        // A centred strategy is recentred on the ring's centroid before it selects.
        if (strategy instanceof CenteredStrategy) {
            ((CenteredStrategy) strategy).setCenter(new Point2D2(dir2.getX(), dir2.getY()));
        }

        // The strategy's selection becomes the candidates, and the selected nodes already fixed
        // form the ring, in selection order.
        this.nodes = new NodeCollection(strategy.select(graph));
        NodeCursor fc = this.nodes.cursor();

        while (fc.valid()) {
            Node2 node = fc.node();
            if (this.fixedNodes.getBool(node)) {
                this.getNodes().add(node);
            }

            fc.next();
            if (flag) {
                break;
            }
        }

    }

    /**
     * Centre of the bounding box around every node.
     */
    private Point2D2 computeBoundsCenter() {
        AbstractGraphLayout graph = this.getGraph();
        Rectangle2D d = BusRouteGeometry.boundsOf(graph, graph.getNodeCursor());
        return new Point2D2(d.getCenterX(), d.getCenterY());
    }

    /**
     * Mean of the node centres on the cursor, which is reset first so it is read from its start;
     * (0, 0) and (4, 2) give (2, 1).
     */
    private Point2D2 computeCentroid(NodeCursor cursor) {
        boolean flag = FLAG;
        AbstractGraphLayout graph = this.getGraph();
        double sx = 0.0;
        double sy = 0.0;
        cursor.reset();

        while (true) {
            if (cursor.valid()) {
                Node2 node = cursor.node();
                sx += graph.getCenterX(node);
                sy += graph.getCenterY(node);
                cursor.next();
                if (flag) {
                    break;
                }

                if (!flag) {
                    continue;
                }
            }

            sx /= (double) cursor.size();
            sy /= (double) cursor.size();
            break;
        }

        return new Point2D2(sx, sy);
    }

    /**
     * Package-level readers of this layouter's private state, for code that holds a layouter
     * reference.
     */
    static IntMap getSavedLayoutMap(OrganicCircularLayouter layouter) {
        return layouter.savedLayoutMap;
    }

    static IntMap getFixedNodes(OrganicCircularLayouter layouter) {
        return layouter.fixedNodes;
    }

    static Body getRadiusProvider(OrganicCircularLayouter layouter) {
        return layouter.radiusProvider;
    }
}
