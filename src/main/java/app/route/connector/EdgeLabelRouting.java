/*
 * Places the labels of routed edges as boxes along their computed paths, lets a placement stage
 * move those boxes clear of nearby items, and then turns each placed box into an obstacle that
 * splits its route edge in two. routeEdges does this in phases: it groups each edge's labels into
 * start, middle and end sets and builds one PortRoute box per non-empty set on a chosen path
 * segment. It then adds temporary nodes for route points, other labels, node insets and group
 * borders, and runs LabelBoxPlacer over the graph. Afterwards it removes the temporary nodes and
 * registers the box obstacles. finishRouting passes each label of a routed edge to the visitor and
 * calls end on it; routeEdges calls begin, so routeEdges must run first. Temporary nodes come from
 * RoutingState, and labels are read from the graph's edgeLabelKey node map.
 */
package app.route.connector;

import app.geom.Point2D2;
import app.geom.DoubleRect;
import app.geom.SegmentCursor;
import app.geom.Bounds;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.PointIterator;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.graph.IntMap;
import app.graph.ItemList;
import app.layout.AbstractGraphLayout;
import app.layout.BlockListener;
import app.layout.BlockRecord;
import app.layout.EdgeBends;
import app.layout.EdgeRoute;
import app.layout.LabelLayoutKeys;
import app.layout.ItemKey;
import app.layout.NodeLabelLayout;
import app.layout.NodeLayout;
import app.layout.Port;
import app.layout.PortSide;
import app.layout.RouteVisitor;
import layout.group.GroupingDataKeys;
import app.layout.stage.PlacementStage;
import app.util.GraphHider;
import app.util.Maps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Places the labels of routed edges as boxes along their routes and turns
 * those boxes into routing obstacles.
 */
class EdgeLabelRouting {

	/** Unit segment length used when creating placeholder obstacles. */
	private static final double UNIT_LENGTH = 1.0d;
	
	/** Named constants used by some comparisons. */
	private static final int ZERO_VALUE = 0;
	private static final int TWO_VALUE = 2;
	private static final int ONE_VALUE = 1;
	
	/** Euclidean margin for approximating route widths. */
	private static final double SQRT_TWO = Math.sqrt(2.0d);

	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private EdgeLabelRouting() {}
	
	/**
	 * Expects the labels of each routed edge as an EdgeRoute array in the edgeLabelKey map. The
	 * visitor is begun here but only ended in finishRouting. Obstacles and route pieces are added
	 * to the options' layout sink, and the graph keeps none of the temporary nodes or data
	 * providers created here.
	 */
	static void routeEdges(final RoutingContext context, final RouteVisitor visitor) {
		boolean debugFlag = RouterBase.debugFlag;
		final AbstractGraphLayout graph = context.graph();
		final RouteOptions options = context.options();
		final ObstacleSet obstacles = options.getObstacles();
		final LayoutSink sink = options.getLayoutSink();
		final EdgeRealizer realizer = (EdgeRealizer) sink.getRealizer();
		final RoutingState state = context.getState();
		final NodeMap routedLabelMap = graph.getNodeMap(LabelLayoutKeys.edgeLabelKey);
		final ItemList routeList = new ItemList();
		// Collects every edge and route piece whose path is computed here, so each later routing
		// call sees the earlier ones.
		final ObstacleTracker tracker = new ObstacleTracker(obstacles, obstacles.bounds);
		visitor.begin(graph);
		EdgeCursor ec20 = graph.getEdgeCursor();
		while (ec20.ok()) {
			final Edge edge = ec20.edge();
			// Only routed edges with at least one label get boxes; edges without labels keep their
			// route unchanged.
			if (state.isRouted(edge)) {
				final EdgeRoute[] blocks = (EdgeRoute[]) routedLabelMap.get(edge);
				if (blocks != null && blocks.length != ZERO_VALUE) {
					tracker.add(edge);
					// The group is the chain of route pieces of this edge, and size counts those
					// pieces; all per-piece arrays below are indexed the same way.
					final RouteGroup group = state.routeGroupOf(edge, sink);
					final int size = group.getEdges().size();
					final List[] segmentLists = new List[size];
					final double[] weights = new double[size];
					boolean fwd = state.isFlipped(edge);
					double totalLength = ZERO_VALUE;
					int totalCrossings = ZERO_VALUE;
					PortSide entry = null;
					// A piece that already has a path keeps it; any other piece is routed now,
					// starting on the side that the previous piece ended on.
					for (int i43 = 0; i43 < size; ++i43) {
						final RouteEdge routeEdge = (RouteEdge)
								group.getEdges().get(i43);
						final EdgePath path;
						if (routeEdge.getListener() != null) {
							path = routeEdge.getListener();
						}
						else {
							tracker.add(routeEdge);
							path = obstacles.getRouter().route(tracker, entry);
						}
						// The next piece enters on the side opposite to the one this path's last
						// item leaves on, so consecutive pieces continue across the split.
						entry = path.get(path.size() - ONE_VALUE).getSide().opposite();
						final List normSegments = createSegments(path);
						segmentLists[i43] = normSegments;
						// The first piece counts all of its segments and each later piece one
						// fewer. Example: pieces with 3 and 4 segments give 3 + 3 = 6.
						if (i43 == ZERO_VALUE) {
							totalCrossings += normSegments.size();
						}
						else {
							totalCrossings += (normSegments.size() - ONE_VALUE);
						}
						// The summed segment lengths of a piece become its weight, and totalLength
						// is the sum of all weights; the middle group uses both to find the
						// midpoint.
						double v = ZERO_VALUE;
						for (int j55 = ZERO_VALUE; j55 < normSegments.size(); ++j55) {
							final PortSegment portSegment = (PortSegment) normSegments.get(j55);
							v += portSegment.getLength();
							if (debugFlag) {
								break;
							}
						}
						weights[i43] = v;
						totalLength += v;
					}
					// Returns three lists: index 0 for labels near the start, 1 for the middle and
					// 2 for labels near the end.
					List[] portGroups = partitionRoutes(blocks, totalLength, totalCrossings, fwd);
					for (int i43 = ZERO_VALUE; i43 < portGroups.length; ++i43) {
						if (!portGroups[i43].isEmpty()) {
							final int routeIndex;
							double v;
							double w1;
							PortSegment seg;
							// Start group: it sits on the first segment of the piece picked by
							// countLeadingCrossings, at position 0. inc 0.5 later moves the attach
							// point forward by half the box advance, so the box lies wholly on the
							// segment.
							if (i43 == ZERO_VALUE) {
								routeIndex = countLeadingCrossings(group, portGroups[i43]);
								v = ZERO_VALUE;
								w1 = 0.5d;
								seg = (PortSegment)
										segmentLists[routeIndex].get(ZERO_VALUE);
							}
							else if (i43 == TWO_VALUE) {
								routeIndex = countTrailingCrossings(group, portGroups[i43]);
								seg = (PortSegment)
										segmentLists[routeIndex].get(segmentLists[routeIndex].size() - ONE_VALUE);
								v = seg.getLength();
								w1 = -0.5d;
							}
							else {
								// The middle group is placed at half of the total route length.
								double targetMiddle = totalLength / 2.0d;
								// Subtracts whole piece weights until the piece holding the
								// midpoint is reached. Example: weights 10 and 30 give a target of
								// 20; 10 < 20 leaves 10 at index 1, and 30 ≥ 10 stops there.
								int middleIndex = ZERO_VALUE;
								while (middleIndex < size && weights[middleIndex] < targetMiddle) {
									targetMiddle -= weights[middleIndex];
									++middleIndex;
									if (debugFlag) {
										break;
									}
								}
								routeIndex = middleIndex;
								final List segs = segmentLists[routeIndex];
								seg = (PortSegment)
										segs.get(segs.size() - ONE_VALUE);
								// Finds the first segment of that piece whose length reaches the
								// remaining target; if none does, the last segment is kept.
								// Example: segments 4 and 8 with 10 left give 4 < 10, leaving 6,
								// and 8 ≥ 6 picks the second segment at offset 6.
								for (int length86 = ZERO_VALUE; length86 < segs
										.size(); ++length86) {
									final PortSegment candidate = (PortSegment) segs.get(length86);
									if (PortSegment.lengthOf(candidate) >= targetMiddle) {
										seg = candidate;
										break;
									}
									targetMiddle -= PortSegment.lengthOf(candidate);
									if (debugFlag) {
										break;
									}
								}
								v = targetMiddle;
								w1 = 0.0d;
							}
							// The piece that holds the reference segment is the one split at the
							// label box in the last phase.
							final RouteEdge master = (RouteEdge) group.getEdges().get(routeIndex);
							final PortRoute portRoute = createPortList(graph, portGroups[i43], seg,
									visitor, v, w1, options.getBendContext(), fwd);
							portRoute.edge = master;
							portRoute.group = group;
							// The box's bounds cover the piece's end overlays, all of its segments
							// and the box itself, widened by one box size on every side.
							portRoute.bounds = expandedBounds(master, segmentLists[routeIndex],
									new DoubleRect(portRoute.getLocation(), portRoute.getSize()));
							routeList.add(portRoute);
						}
					}
				}
			}
			ec20.next();
			if (debugFlag) {
				break;
			}
		}
		
		// Temporary nodes that stand for obstacles while the label boxes are placed.
		final GraphHider hider = new GraphHider(graph);
		// Every temporary node is gathered here so that all of them can be removed once placement
		// is done.
		final NodeCollection obstacleNodes = new NodeCollection();
		// Read before any temporary node is created; the node loop further down works on this
		// array.
		final Node2[] nodes = graph.getNodeArray();
		// Records edges whose segments are already obstacles, so an edge shared by two group nodes
		// is added once.
		final HashSet visitedEdges = new HashSet<>();
		final EdgeCursor ec = graph.getEdgeCursor();
		while (ec.ok()) {
			final Edge edge = ec.edge();
			if (state.isRouted(edge)) {
				// Routed edges are hidden, their points become small obstacles.
				hider.hide(edge);
				final List points = state.routeOf(edge).getPoints();
				if (points != null && !points.isEmpty()) {
					final Iterator iterator = points.iterator();
					while (iterator.hasNext()) {
						final Point2D2 point = (Point2D2) iterator.next();
						// Each route point becomes a 1×1 node centred on it. Example: point (10,
						// 20) gives a box at (9.5, 19.5).
						obstacleNodes.add(createVertex(graph, state, point.getX() - 0.5d, point.getY() - 0.5d,
								UNIT_LENGTH, UNIT_LENGTH));
						if (debugFlag) {
							break;
						}
					}
				}
			}
			else if (options.isEdgeLabelingIntegrated() || options.considersEdgeLabels()) {
				// The labels of the edge in the label map, placed before, are obstacles at their boxes.
				final EdgeRoute[] placed = routedLabelMap == null ? null : (EdgeRoute[]) routedLabelMap.get(edge);
				for (int i = ZERO_VALUE; placed != null && i < placed.length; ++i) {
					obstacleNodes.add(createVertexAt(graph, state, placed[i].getGeometry().getBoundingBox()));
				}
				// Labels stored as blocks on the edge are boxed from the edge and both end node
				// layouts, with no extra margin.
				final BlockRecord[] labels = graph.getBlocks(edge);
				if (labels != null) {
					final EdgeBends edgeLayout = graph.getEdgeLayout(edge);
					final NodeLayout sourceLayout = graph.getNodeLayout(edge.source());
					final NodeLayout targetLayout = graph.getNodeLayout(edge.target());
					for (int i = ZERO_VALUE; i < labels.length; ++i) {
						final DoubleRect labelBox = RoutingUtil.labelBounds(labels[i], edgeLayout, sourceLayout,
								targetLayout, 0.0d);
						final Node2 labelNode = state.createNode(Point2D2.ORIGIN);
						obstacleNodes.add(labelNode);
						graph.setSize(labelNode, labelBox);
						graph.setLocation(labelNode, labelBox.getLocation());
						if (debugFlag) {
							break;
						}
					}
				}
			}
			ec.next();
			if (debugFlag) {
				break;
			}
		}
		
		// Each of these maps may be absent, and every use below checks for null first.
		final NodeMap groupMap = graph.getNodeMap(GroupingDataKeys.groupNodeKey);
		final NodeMap ignoredLabelMap = graph.getNodeMap(LabelLayoutKeys.ignoreNodeLabelKey);
		final NodeMap insetsMap = graph.getNodeMap(ItemKey.NODE_KEY);
		for (int i = ZERO_VALUE; i < nodes.length; ++i) {
			final Node2 node = nodes[i];
			final NodeLayout layout = graph.getNodeLayout(node);
			// Non-group nodes with insets add a box grown by those insets. Example: a node at (0,
			// 0) of 30×20 with insets 5, 2, 5, 2 gives (-5, -2) of 40×24.
			if (insetsMap != null && (groupMap == null || !groupMap.getBool(node))) {
				final ItemKey insets = (ItemKey) insetsMap.get(node);
				if (insets != null && !ItemKey.NONE.equals(insets)) {
					obstacleNodes.add(createVertex(graph, state, layout.getX() - insets.left,
							layout.getY() - insets.top, layout.getWidth() + insets.left + insets.right,
							layout.getHeight() + insets.top + insets.bottom));
				}
			}
			if (options.considersNodeLabels()) {
				// Node labels become obstacles unless the ignore map marks them.
				final NodeLabelLayout[] labels = graph.getNodePorts(node);
				if (labels != null) {
					for (int j = ZERO_VALUE; j < labels.length; ++j) {
						final NodeLabelLayout label = labels[j];
						if (ignoredLabelMap == null || !ignoredLabelMap.getBool(label)) {
							obstacleNodes.add(createVertexAt(graph, state, EdgeLabelStage.labelBox(label, layout)));
						}
						if (debugFlag) {
							break;
						}
					}
				}
			}
			if (groupMap != null && groupMap.getBool(node)) {
				// The borders of a group node and the paths of its edges are obstacles.
				obstacleNodes.add(createVertex(graph, state, layout.getX(), layout.getY() - 1.0d,
						layout.getWidth(), 2.0d));
				obstacleNodes.add(createVertex(graph, state, layout.getX() + layout.getWidth() - 1.0d,
						layout.getY(), 2.0d, layout.getHeight()));
				obstacleNodes.add(createVertex(graph, state, layout.getX(),
						layout.getY() + layout.getHeight() - 1.0d, layout.getWidth(), 2.0d));
				obstacleNodes.add(createVertex(graph, state, layout.getX() - 1.0d, layout.getY(),
						2.0d, layout.getHeight()));
				final EdgeCursor nodeEdges = node.edges();
				while (nodeEdges.ok()) {
					final Edge nodeEdge = nodeEdges.edge();
					if (visitedEdges.add(nodeEdge)) {
						// Each segment of the edge's current path adds its bounding box as an
						// obstacle.
						final SegmentCursor segments = graph.getPath(nodeEdge).segments();
						while (segments.ok()) {
							obstacleNodes.add(createVertexAt(graph, state, segments.segment().getBounds()));
							segments.next();
							if (debugFlag) {
								break;
							}
						}
					}
					nodeEdges.next();
					if (debugFlag) {
						break;
					}
				}
			}
			if (debugFlag) {
				break;
			}
		}
		
		// Each port route becomes a node so that the placer can move its box.
		final IntMap routeOfNode = Maps.create();
		final IntMap endBoxesOfNode = Maps.create();
		final HashMap nodeOfRoute = new HashMap<>();
		final PointIterator routes = routeList.cursor();
		while (routes.ok()) {
			final PortRoute portRoute = (PortRoute) routes.current();
			final Node2 routeNode = state.createNode(Point2D2.ORIGIN);
			graph.setSize(routeNode, portRoute.getSize());
			graph.setLocation(routeNode, portRoute.getLocation());
			nodeOfRoute.put(portRoute, routeNode);
			routeOfNode.set(routeNode, portRoute);
			final ItemList endBoxes = new ItemList();
			final DoubleRect sourceBox = portRoute.group.getSource().getStartOverlay().getBounds();
			final DoubleRect targetBox = portRoute.group.getTarget().getEndOverlay().getBounds();
			// The source and target overlays are the areas the box keeps clear of. A box that
			// contains the other is left out, because the outer one already covers it.
			if (!sourceBox.contains(targetBox)) {
				endBoxes.add(sourceBox);
			}
			if (!targetBox.contains(sourceBox)) {
				endBoxes.add(targetBox);
			}
			endBoxesOfNode.set(routeNode, endBoxes);
			routes.next();
			if (debugFlag) {
				break;
			}
		}
		final BendContext bendContext = options.getBendContext();
		final PlacementStage placer = new LabelBoxPlacer(endBoxesOfNode, bendContext, routeOfNode);
		// Whatever provider was registered under the placement key is saved here and restored
		// after doLayout, so the graph keeps its former mapping.
		final NodeMap previousProvider = graph.getNodeMap(PlacementStage.placementKey);
		graph.addDataProvider(PlacementStage.placementKey, new PortRouteProvider(routeOfNode));
		// The placer is configured and then moves the box nodes among the temporary obstacle
		// nodes; the hidden routed edges do not take part.
		placer.setPolicy((byte) 0);
		placer.setOrientation((byte) 3);
		placer.setSpacing(options.getPlacementSpacing());
		placer.setMaxRounds(3);
		placer.doLayout(graph);
		if (previousProvider != null) {
			graph.addDataProvider(PlacementStage.placementKey, previousProvider);
		} else {
			graph.removeDataProvider(PlacementStage.placementKey);
		}
		// Edges are shown again before the temporary nodes are removed.
		hider.unhideAll();
		final NodeCursor obstacleCursor = obstacleNodes.nodes();
		while (obstacleCursor.ok()) {
			graph.removeNode(obstacleCursor.node());
			obstacleCursor.next();
			if (debugFlag) {
				break;
			}
		}
		
		// Cost factors for crossing labels are looked up by this string key; the map may be null
		// and is passed on as is.
		final NodeMap crossingCostFactors = graph.getNodeMap(
				"y.layout.router.polyline.EdgeRouter.LABEL_CROSSING_COST_FACTOR_DPKEY");
		final double cost = sink.getDefaultCost();
		final PointIterator placedRoutes = routeList.cursor();
		// Boxes are turned into obstacles from the last route in the list to the first.
		placedRoutes.toLast();
		while (placedRoutes.ok()) {
			final PortRoute portRoute = (PortRoute) placedRoutes.current();
			final Node2 routeNode = (Node2) nodeOfRoute.get(portRoute);
			// Copies the placed location back into the box before its node is removed.
			portRoute.setPoint(graph.getLocation(routeNode));
			graph.removeNode(routeNode);
			final ObstacleCosts costs = RoutingUtil.crossingCosts(portRoute, crossingCostFactors);
			final DoubleRect box = new DoubleRect(portRoute.getLocation(), portRoute.getSize());
			// The obstacle is the box grown by 1 on each side. Example: (10, 10) of 20×8 becomes
			// (9, 9) of 22×10.
			final Obstacle obstacle = sink.addObstacle(new DoubleRect(box.getX() - 1.0d, box.getY() - 1.0d,
					box.getWidth() + 2.0d, box.getHeight() + 2.0d), costs);
			realizer.setCost(obstacle, cost);
			// The route edge is split at the label box.
			final RouteEdge first = portRoute.edge;
			// insertObstacle splits the piece at the obstacle and returns the second half. The
			// first half gets a single target port at the box's first point and the second half a
			// single source port at its last point. Costs at that junction are set to 0.
			final RouteEdge second = portRoute.group.insertObstacle(first, obstacle);
			first.setTargetPorts(createPortList(portRoute, true));
			second.setSourcePorts(createPortList(portRoute, false));
			second.getCosts().setSourceCost(0.0d);
			first.getCosts().setTargetCost(0.0d);
			placedRoutes.prev();
			if (debugFlag) {
				break;
			}
		}
	}
	
	/**
	 * Counts obstacle points within the labels' total width plus 10 of the source overlay; the
	 * count is then used as a piece index. Example: two 10×4 labels give 2 × 10 × √2 ≈ 28.3, so
	 * the limit is about 38.3. No points gives index 0.
	 */
	private static int countLeadingCrossings(final RouteGroup c80, final List c81) {
		int crossings = ZERO_VALUE;
		boolean debugFlag = RouterBase.debugFlag;
		final List points = c80.getObstaclePoints();
		if (points == null || points.isEmpty()) {
			return ZERO_VALUE;
		}
		final DoubleRect sourceBox = c80.getSource().getStartOverlay().getBounds();
		final Iterator iterator1 = points.iterator();
		while (iterator1.hasNext()) {
			final Point2D2 point = (Point2D2) iterator1.next();
			final double distance = sourceBox.distanceTo(new DoubleRect(point.getX(), point
					.getY(), UNIT_LENGTH, UNIT_LENGTH));
			if (distance < totalWidthList(c81) + 10.0d) {
				++crossings;
			}
			if (debugFlag) {
				break;
			}
		}
		return crossings;
	}
	
	/**
	 * Starts at the last piece index and steps back once for each obstacle point near the target
	 * overlay, walking the points from the end. Example: 3 pieces and one near point give index 1.
	 */
	private static int countTrailingCrossings(final RouteGroup c80, final List c81) {
		int routeCount = c80.getEdges().size();
		int result = routeCount - ONE_VALUE;
		boolean debugFlag = RouterBase.debugFlag;
		final List points = c80.getObstaclePoints();
		if (points == null || points.isEmpty()) { 
			return result;
		}
		
		final DoubleRect n85 = c80.getTarget().getEndOverlay().getBounds();
		for (int i = points.size() - ONE_VALUE; i >= ZERO_VALUE; --i) {
			final Point2D2 point = (Point2D2) points.get(i);
			final double distance = n85.distanceTo(new DoubleRect(point.getX(), point
					.getY(), UNIT_LENGTH, UNIT_LENGTH));
			if (distance < totalWidthList(c81) + 10.0d) {
				--result;
			}
			if (debugFlag) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Builds a one-element list holding a port at the box's first point when isStart is true, and
	 * at its last point otherwise. For the start the side is flipped first. The side then picks
	 * the code: LEFT gives 1, RIGHT 2, TOP 4, any other side 8.
	 */
	private static List createPortList(final PortRoute portRoute, final boolean isStart) {
		boolean debugFlag = RouterBase.debugFlag;
		PortSide side = portRoute.getSide();
		if (isStart) {
			side = side.opposite();
		}
		int location;
		if (side == PortSide.LEFT) {
			location = 1;
		} else if (side == PortSide.RIGHT) {
			location = 2;
		} else if (side == PortSide.TOP) {
			location = 4;
			if (debugFlag) {
				location = 8;
			}
		} else {
			location = 8;
		}
		List points = new ArrayList(1);
		Point2D2 point = isStart ? portRoute.getFirstPoint() : portRoute.getLastPoint();
		points.add(Port.create(point.getX(), point.getY(), location));
		return points;
	}
	
	/**
	 * Runs after routeEdges: it hands every label of each routed edge to the visitor and then
	 * closes the visitor with end.
	 */
	static void finishRouting(final RoutingContext context, final RouteVisitor visitor) {
		
		boolean debugFlag = RouterBase.debugFlag;
		final AbstractGraphLayout graphLayout = context.graph();
		final NodeMap nodeMap = graphLayout.getNodeMap(LabelLayoutKeys.edgeLabelKey);
		final RoutingState state = context.getState();

		for (final EdgeCursor cursor = graphLayout.getEdgeCursor(); cursor.ok(); cursor.next()) {
			if (debugFlag) {
				return;
			}
			final Edge edge = cursor.edge();
			if (state.isRouted(edge)) {
				final EdgeRoute[] blocks = (EdgeRoute[]) nodeMap.get(edge);
				if (blocks != null) {
					for (int j = ZERO_VALUE; j < blocks.length; ++j) {
						final EdgeRoute block = blocks[j];
						visitor.route(graphLayout, block);
						if (debugFlag) {
							break;
						}
					}
				}
			}
			if (debugFlag) {
				break;
			}
		}
		visitor.end(graphLayout);
	}
	
	/**
	 * Lays out one label group as a stack along referenceSegment and returns its box. Each label
	 * is first sorted into one of three kinds: forward, backward, or fixed (centred on the
	 * segment). The labels get positions relative to the box, then the box size is worked out. The
	 * box is attached at position + inc × advance on the segment, and it is snapped to the grid
	 * when a bend context is given.
	 */
	private static PortRoute createPortList(final AbstractGraphLayout graph, final List routes,
			final PortSegment referenceSegment, final RouteVisitor visitor, final double position, final double inc, 
			final BendContext context, final boolean fwd) {
		
		final boolean debugFlag = RouterBase.debugFlag;
		final PortSide obstacleSide = referenceSegment.getSide();
		final List forwardRoutes = new ArrayList(10);
		final List backwardRoutes = new ArrayList(10);
		final List selfLoopRoutes = new ArrayList(10);
		double forwardExtent = 0.0d;
		double backwardExtent = 0.0d;
		double selfLoopExtent = 0.0d;
		// First pass: each label is routed on the visitor and adds its extent to one kind. Fixed
		// labels go to the self-loop extent, labels whose isForward differs from fwd go forward,
		// and the rest go backward.
		for (final EdgeRoute route : (List<EdgeRoute>) routes) {
			if (debugFlag) {
				break;
			}
			visitor.route(graph, route, fwd ? obstacleSide.opposite() : obstacleSide);
			final BlockListener listener = route.getListener();
			final double extent = sideExtent(route, obstacleSide) + marginExtent(route);
			if (listener.isFixed()) {
				selfLoopExtent = Math.max(selfLoopExtent, extent);
				if (!debugFlag) {
					continue;
				}
			}
			if (listener.isForward() ^ fwd) {
				forwardExtent = Math.max(forwardExtent, extent);
				if (!debugFlag) {
					continue;
				}
			}
			backwardExtent = Math.max(backwardExtent, extent);
		}
		// Fixed labels straddle the segment, so when they are more than twice as deep as one side,
		// that side takes half their extent. Example: self-loop 30 and forward 10 give 30 > 20, so
		// forward becomes 15.
		if (selfLoopExtent > forwardExtent * TWO_VALUE) {
			forwardExtent = selfLoopExtent / 2.0d;
		}
		if (selfLoopExtent > backwardExtent * TWO_VALUE) {
			backwardExtent = selfLoopExtent / 2.0d;
		}
		// Side codes are visited in this order, and the order is reversed when fwd is set. The
		// codes are compared with the values returned by portSide.
		final byte[] groupOrder = fwd ? new byte[] { 2, 0, 4, 1 } : new byte[] { 1,
				4, 0, 2 };
		double forwardOffset = 0.0d;
		double backwardOffset = 0.0d;

		// For each side code, the labels with that code are split into the three kinds and
		// stacked. The offsets carry over from one code to the next, so each group continues where
		// the previous one ended.
		for (int i65 = ZERO_VALUE; i65 < groupOrder.length; ++i65) {
			final byte groupSide = groupOrder[i65];
			forwardRoutes.clear();
			backwardRoutes.clear();
			selfLoopRoutes.clear();
			for (final EdgeRoute route2 : (List<EdgeRoute>) routes) {
				final BlockListener listener2 = route2.getListener();
				if (portSide(listener2) != groupSide) {
					continue;
				}
				if (listener2.isFixed()) {
					selfLoopRoutes.add(route2);
					if (!debugFlag) {
						continue;
					}
				}
				if (listener2.isForward() ^ fwd) {
					forwardRoutes.add(route2);
					if (!debugFlag) {
						continue;
					}
				}
				backwardRoutes.add(route2);
				if (debugFlag) {
					break;
				}
			}
			// Process forward-facing routes on the encoded side.
		for (int i74 = ZERO_VALUE; i74 < forwardRoutes.size(); ++i74) {
			final EdgeRoute route3 = (EdgeRoute) forwardRoutes.get(i74);

			// Depending on the side, labels are stacked with increasing offsets (offset, then add
			// size + 5) or decreasing ones (offset minus size, then subtract 5). Example on LEFT:
			// offset 0 with heights 10 and 6 places them at -10 and -21, leaving -26.
			if (PortSide.TOP.equals(obstacleSide)) {
				route3.setPosition(marginExtent(route3), forwardOffset);
				forwardOffset += route3.getWidth() + 5.0d;
				if (debugFlag)
					break;
			}
			if (PortSide.LEFT.equals(obstacleSide)) {
				final double v76 = forwardOffset - route3.getHeight();
				route3.setPosition(-sideExtent(route3, obstacleSide)
						- marginExtent(route3), v76);
				forwardOffset = v76 - 5.0d;
				if (debugFlag)
					break;
			}
			if (PortSide.RIGHT.equals(obstacleSide)) {
				route3.setPosition(forwardOffset, -sideExtent(route3, obstacleSide)
								- marginExtent(route3));
				forwardOffset += route3.getHeight() + 5.0d;
				if (debugFlag)
					break;
			}
			if (PortSide.BOTTOM.equals(obstacleSide)) {
				final double v76 = forwardOffset - route3.getWidth();
				route3.setPosition(v76, marginExtent(route3));
				forwardOffset = v76 - 5.0d;
				if (debugFlag)
					break;
			}
		}
		// Process backward-facing routes.
		for (int i76 = ZERO_VALUE; i76 < backwardRoutes.size(); ++i76) {
			final EdgeRoute route3 = (EdgeRoute) backwardRoutes.get(i76);

			// Backward labels use the same stacking as forward ones but are placed on the other
			// side of the segment.
			if (PortSide.TOP.equals(obstacleSide)) {
				route3.setPosition(-sideExtent(route3, obstacleSide)
						- marginExtent(route3), backwardOffset);
				backwardOffset += route3.getWidth() + 5.0d;
				if (debugFlag)
					break;
			}
			if (PortSide.LEFT.equals(obstacleSide)) {
				final double v76 = backwardOffset - route3.getHeight();
				route3.setPosition(marginExtent(route3), v76);
				backwardOffset = v76 - 5.0d;
				if (debugFlag)
					break;
			}
			if (PortSide.RIGHT.equals(obstacleSide)) {
				route3.setPosition(backwardOffset, marginExtent(route3));
				backwardOffset += route3.getHeight() + 5.0d;
				if (debugFlag)
					break;
			}
			if (PortSide.BOTTOM.equals(obstacleSide)) {
				final double v76 = backwardOffset - route3.getWidth();
				route3.setPosition(v76, -sideExtent(route3, obstacleSide)
						- marginExtent(route3));
				backwardOffset = v76 - 5.0d;
				if (debugFlag)
					break;
			}
		}
		// Process routes centered on the segment.
		for (int i82 = ZERO_VALUE; i82 < selfLoopRoutes.size(); ++i82) {
			final EdgeRoute route4 = (EdgeRoute) selfLoopRoutes.get(i82);

			// A centred label starts at the furthest of the two offsets (max when growing, min
			// when shrinking). Both offsets then move past it, so later labels on either side
			// follow it.
			if (PortSide.TOP.equals(obstacleSide)) {
				final double v76 = Math.max(forwardOffset, backwardOffset);
				route4.setPosition(-sideExtent(route4, obstacleSide) * 0.5d, v76);
				backwardOffset = (forwardOffset = v76 + route4.getWidth() + 5.0d);
				if (debugFlag)
					break;
			}
			if (PortSide.LEFT.equals(obstacleSide)) {
				final double v76 = Math.min(forwardOffset, backwardOffset);
				route4.setPosition(-sideExtent(route4, obstacleSide) * 0.5d, v76
						- route4.getHeight());
				backwardOffset = (forwardOffset = v76 - route4.getHeight() - 5.0d);
				if (debugFlag)
					break;
			}
			if (PortSide.RIGHT.equals(obstacleSide)) {
				final double v76 = Math.max(forwardOffset, backwardOffset);
				route4.setPosition(v76, -sideExtent(route4, obstacleSide) * 0.5d);
				backwardOffset = (forwardOffset = v76 + route4.getHeight() + 5.0d);
				if (debugFlag)
					break;
			}
			if (PortSide.BOTTOM.equals(obstacleSide)) {
				final double v76 = Math.min(forwardOffset, backwardOffset);
				route4.setPosition(v76 - route4.getWidth(), -sideExtent(route4,
						obstacleSide) * 0.5d);
				backwardOffset = (forwardOffset = v76 - route4.getWidth() - 5.0d);
			}
			if (debugFlag) {
				break;
			}
		}
			if (!debugFlag) {
				continue;
			}
			break;
		}
		// The length along the segment is the larger absolute offset, and the depth across it is
		// forward plus backward extent. Example on a horizontal side: offsets 31 and 18 with
		// extents 8 and 6 give 31×14.
		double hSize = Math.max(Math.abs(forwardOffset), Math
				.abs(backwardOffset));
		double vSize = hSize;
		if (obstacleSide.isHorizontal()) {
			vSize = forwardExtent + backwardExtent;
		} else {
			hSize = forwardExtent + backwardExtent;
		}
		final double halfWidth = hSize / 2.0d;
		final double halfHeight = vSize / 2.0d;
		// advance is one more than the box length along the segment. Example: length 31 with inc
		// 0.5 moves the attach point 16 past position.
		final double advance = 1.0d + (obstacleSide.isHorizontal() ? hSize : vSize);
		final Point2D2 attachPoint = referenceSegment.getPoint(position + inc * advance);
		Point2D2 originOffset;
		Point2D2 leadPoint;
		Point2D2 trailPoint;
		Point2D2 endPoint;
		// Each side gets its own offsets from the box to its origin, lead and trail points.
		// endPoint shifts the attach point by half the length and by the extent of one side, so
		// the box straddles the segment.
		if (obstacleSide.isHorizontal()) {
			if (PortSide.BOTTOM.equals(obstacleSide)) {
				originOffset = new Point2D2(halfWidth, backwardExtent - halfHeight);
				leadPoint = new Point2D2(-halfWidth, backwardExtent - halfHeight);
				trailPoint = new Point2D2(-hSize, -backwardExtent);
				endPoint = attachPoint.offset(-halfWidth, -backwardExtent);
			} else {
				originOffset = new Point2D2(-halfWidth, forwardExtent - halfHeight);
				leadPoint = new Point2D2(halfWidth, forwardExtent - halfHeight);
				trailPoint = new Point2D2(0.0d, -forwardExtent);
				endPoint = attachPoint.offset(-halfWidth, -forwardExtent);
			}
		} else if (PortSide.LEFT.equals(obstacleSide)) {
			originOffset = new Point2D2(forwardExtent - halfWidth, halfHeight);
			leadPoint = new Point2D2(forwardExtent - halfWidth, -halfHeight);
			trailPoint = new Point2D2(-forwardExtent, -vSize);
			endPoint = attachPoint.offset(-forwardExtent, -halfHeight);
		} else {
			originOffset = new Point2D2(backwardExtent - halfWidth, -halfHeight);
			leadPoint = new Point2D2(backwardExtent - halfWidth, halfHeight);
			trailPoint = new Point2D2(-backwardExtent, 0.0d);
			endPoint = attachPoint.offset(-backwardExtent, -halfHeight);
		}
		final Bounds portSize = new Bounds(hSize, vSize);
		final PortRoute portRoute = new PortRoute(trailPoint, portSize, routes, referenceSegment
				.getSide(), originOffset, leadPoint);
		// The box's centre across the segment is snapped to the nearer of the low and high grid
		// values, and ties go low. Example: centre 13 with snaps 10 and 20 moves the anchor by -3.
		if (context != null) {
			// Moves the box to the nearer of the two snap positions.
			double anchorX = endPoint.getX();
			double anchorY = endPoint.getY();
			if (obstacleSide.isHorizontal()) {
				final double shiftY = endPoint.getY() + vSize * 0.5d + originOffset.getY();
				final double snapLow = GridSnapper.snapLow(shiftY, false, context);
				final double snapHigh = GridSnapper
						.snapHigh(shiftY, false, context);
				if (Math.abs(snapHigh - shiftY) < Math.abs(snapLow - shiftY)) {
					anchorY += snapHigh - shiftY;
					if (debugFlag) {
						anchorY += snapLow - shiftY;
					}
				} else {
					anchorY += snapLow - shiftY;
				}
			} else {
				final double shiftX = endPoint.getX() + hSize * 0.5d + originOffset.getX();
				final double snapLow = GridSnapper.snapLow(shiftX, true, context);
				final double snapHigh = GridSnapper.snapHigh(shiftX, true,
						context);
				if (Math.abs(snapHigh - shiftX) < Math.abs(snapLow - shiftX)) {
					anchorX += snapHigh - shiftX;
					if (debugFlag) {
						anchorX += snapLow - shiftX;
					}
				} else {
					anchorX += snapLow - shiftX;
				}
			}
			portRoute.setPoint(new Point2D2(anchorX, anchorY));
			if (!debugFlag) {
				return portRoute;
			}
		}
		// Without a bend context, the unsnapped end point is used.
		portRoute.setPoint(endPoint);
		return portRoute;
	}
	
	/**
	 * Maps side code 31 to 0, 8 to 1 and 16 to 2, and returns any other code unchanged, so these
	 * codes match the entries of groupOrder.
	 */
	private static byte portSide(final BlockListener listener) {
		byte sideCode = listener.getSideCode();
		if (sideCode == 31) {
			sideCode = 0;
		} else if (sideCode == 8) {
			sideCode = 1;
		} else if (sideCode == 16) {
			sideCode = 2;
		}
		return sideCode;
	}
	
	/**
	 * Returns the label's size across the segment: its height for a horizontal side, its width
	 * otherwise.
	 */
	private static double sideExtent(final EdgeRoute route,
			final PortSide side) {
		if (side.isHorizontal()) {
			return route.getHeight();
		}
		return route.getWidth();
	}
	
	/**
	 * Forward and self-loop labels keep their listener's extent, clamped at 0; all other labels
	 * have no margin.
	 */
	private static double marginExtent(final EdgeRoute route) {
		final BlockListener listener = route.getListener();
		if (listener.isForward() || listener.isSelfLoop()) {
			return Math.max(0.0d, listener.getExtent());
		}
		return 0.0d;
	}
	
	/**
	 * Each label counts its larger side times √2, the diagonal of a square of that side. Example:
	 * 10×4 counts about 14.1.
	 */
	private static double totalWidth(final EdgeRoute[] array) { 
		boolean debugFlag = RouterBase.debugFlag;
		double result = ZERO_VALUE;
		for (int i = ZERO_VALUE; i < array.length; ++i) {
			final EdgeRoute route = array[i];
			result += Math.max(route.getHeight(), route.getWidth()) * SQRT_TWO;
			if (debugFlag) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same measure as totalWidth, applied to a list; the crossing counters use it for their
	 * distance limit.
	 */
	private static double totalWidthList(final List portRouteList) {
		boolean debugFlag = RouterBase.debugFlag;
		double lengthSum = 0.0d;
		for (Iterator iter = portRouteList.iterator(); iter.hasNext(); ) {
			final EdgeRoute route = (EdgeRoute) iter.next();
			lengthSum += Math.max(route.getHeight(), route.getWidth()) * SQRT_TWO;
			if (debugFlag) {
				break;
			}
		}
		return lengthSum;
	}
	
	/**
	 * Sorts the labels into the three groups and then orders each group with PortOrder for the
	 * given direction.
	 */
	private static List[] partitionRoutes(final EdgeRoute[] routes, final double totalLength, final int crossings,
			final boolean fwd) {
		boolean debugFlag = RouterBase.debugFlag;
		final List[] groups = new List[3];
		for (int idx = ZERO_VALUE; idx < groups.length; ++idx) {
			groups[idx] = new ArrayList();
			if (debugFlag) {
				break;
			}
		}
		// If the route is too short for its labels, all of them go to the middle group.
		final boolean crowded = totalLength < totalWidth(routes) * Math.max(1.5, 4 - crossings);
		for (int route = ZERO_VALUE; route < routes.length; ++route) {
			final EdgeRoute route2 = routes[route];
			final BlockListener listener = route2.getListener();
			if (crowded) {
				groups[1].add(route2);
			} else if ((listener.isWest() || listener.isEast()) && !fwd
					|| (listener.isNorth() || listener.isSouth()) && fwd) {
				groups[ZERO_VALUE].add(route2);
			} else if ((listener.isNorth() || listener.isSouth()) && !fwd
					|| (listener.isWest() || listener.isEast()) && fwd) {
				groups[2].add(route2);
			} else {
				groups[1].add(route2);
			}
			if (debugFlag) {
				break;
			}
		}
		final PortOrder comparator = new PortOrder(fwd);
		for (int idx2 = ZERO_VALUE; idx2 < groups.length; ++idx2) {
			Collections.sort(groups[idx2], comparator);
			if (debugFlag) {
				break;
			}
		}
		return groups;
	}
	
	/**
	 * Unites the piece's end overlays, the box and every segment, then widens the result by the
	 * box size on each side. Example: a union of (0, 0) 100×50 with a 20×8 box gives (-20, -8)
	 * 140×66.
	 */
	private static DoubleRect expandedBounds(final RouteEdge edge, final List segmentList, final DoubleRect size) {
		boolean debugFlag = RouterBase.debugFlag;
		DoubleRect bounds = unionBounds(unionBounds(edge.getStartOverlay()
				.getBounds(), edge.getEndOverlay().getBounds()), size);
		final Iterator iterator1 = segmentList.iterator();
		while (iterator1.hasNext()) {
			final PortSegment segment = (PortSegment) iterator1
				.next();
			bounds = unionBounds(bounds, segment.getBounds());
			if (debugFlag) {
				break;
			}
		}
		bounds = new DoubleRect(bounds.getX() - size.getWidth(), bounds.getY()
				- size.getHeight(), bounds.getWidth() + 2.0d * size.getWidth(), bounds
				.getHeight() + 2.0d * size.getHeight());
		return bounds;
	}
	
	/**
	 * Returns the smallest rectangle covering both inputs. Example: (0, 0, 10, 10) and (5, -5, 10,
	 * 10) give (0, -5, 15, 15).
	 */
	private static DoubleRect unionBounds(final DoubleRect bounds1, final DoubleRect bounds2) {
		final double n4 = Math.min(bounds1.getX(), bounds2.getX());
		final double width = Math.max(bounds1.getX()
				+ bounds1.getWidth(), bounds2.getX() + bounds2.getWidth())
				- n4;
		final double y = Math.min(bounds1.getY(), bounds2.getY());
		final double height = Math.max(bounds1.getY()
				+ bounds1.getHeight(), bounds2.getY() + bounds2.getHeight())
				- y;
		return new DoubleRect(n4, y, width, height);
	}
	
	/**
	 * Turns a path into PortSegment boxes; a null path gives an empty list. A backward pass first
	 * merges shapes, then each item with a shape and a following item is passed to addSegmentPair
	 * together with that next item.
	 */
	private static List createSegments(final EdgePath edgePath) {
		boolean debugFlag = RouterBase.debugFlag;
		final ItemList segments = new ItemList();
		if (edgePath == null) {
			return segments;
		}
		final ArrayList items = edgePath.getItems();
		PortSide lastTravelSide = null;
		SegmentShape lastShape = null;

		// Walking backwards, a shape that matches the following one in side and shape is merged with it.
		for (int idx = items.size() - 1; idx >= ZERO_VALUE; --idx) {
			final PathSegment segment = (PathSegment) items.get(idx);
			final PortSide travelSide = segment.getSide();
			final SegmentShape shape = segment.getShape();
			// Compares each item with the one after it. The last item has nothing after it, and
			// equals(null) is false, so it is never merged.
			if (travelSide != null && travelSide.equals(lastTravelSide) && shape.isSameAs(lastShape)) {
					segment.setShape(SegmentShape.merge(lastShape, shape));
			}
			
			lastTravelSide = travelSide;
			lastShape = segment.getShape();
			
			if (debugFlag) {
				break;
			}
		}

		for (int idx = ZERO_VALUE; idx < items.size(); ++idx) {
			final PathSegment first = (PathSegment) items.get(idx);
			if (first.getShape() != null && idx < items.size() - ONE_VALUE) {
				addSegmentPair(first, (PathSegment) items.get(idx + ONE_VALUE), segments);
			}
			if (debugFlag) {
				break;
			}
		}
		return segments;
	}
	
	/**
	 * Builds the boxes for one step from first to second. The first box extends the last
	 * PortSegment when that one has the same side; otherwise a new segment is added. A corner box
	 * is added when the sides are opposite, or equal with different shapes. A final box is added
	 * unless the sides and shapes both match.
	 */
	private static void addSegmentPair(final PathSegment first, final PathSegment second, final ItemList segments) { 
		final SegmentShape firstShape = first.getShape();
		final SegmentShape secondShape = second.getShape();
		final PortSide firstSide = first.getSide();
		final PortSide secondSide = second.getSide();
		PortSegment combined = null;
		if (!segments.isEmpty()) {
			combined = (PortSegment) segments.last();
		}
		if (combined != null && combined.getSide() != firstSide) {
			combined = null;
		}
		// dir1 marks a change of shape index, dir2 opposite sides, dir3 the same side and shape,
		// and dir4 the same side with a different shape.
		final int dir1 = (secondShape.getIndex() != firstShape.getIndex()) ? 1
				: 0;
		final int dir2 = (firstSide.opposite() == secondSide) ? 1 : 0;
		final int dir3 = (firstSide == secondSide && firstShape.isSameAs(secondShape)) ? 1
				: 0;
		final int dir4 = (firstSide == secondSide && !firstShape.isSameAs(secondShape)) ? 1
				: 0;
		final SideIndex firstSideIndex = SideIndex.of(firstSide.getCode());
		final Geometry baseline = first.getOwner().lookup(
				firstSideIndex).getPoint();
		Geometry startGeometry = firstShape.getPoint();
		Geometry turnGeometry = baseline;
		if (dir1 != 0) {
			turnGeometry = Geometry.fromTo(secondShape.getPoint(),
					firstShape.getValue());
		}
		// The turn position defaults to half the turn geometry's value. A change of shape index
		// subtracts half of the second shape's span instead, and a matching side and shape uses
		// the full value.
		double turnPosition = turnGeometry.getValue()
				/ 2.0d;
		if (dir1 != 0) {
			turnPosition = turnGeometry.getValue() - secondShape.getSpan()
					/ 2.0d;
		} else if (dir3 != 0) {
			turnPosition = turnGeometry.getValue();
		}
		// isReversed decides the argument order given to boundsOf.
		final DoubleRect firstBox = firstSide.isReversed() ? Geometry
				.boundsOf(startGeometry, turnGeometry) : Geometry.boundsOf(turnGeometry,
				startGeometry);
		if (combined != null) {
			combined.setBox(firstBox, turnPosition);
		} else {
			segments.add(new PortSegment(firstSide, firstBox, turnPosition));
		}
		if (dir2 != 0 || dir4 != 0) {
			startGeometry = baseline;
			final Geometry secondGeometry = Geometry.spanOf(firstShape.getPoint(),
					secondShape.getPoint());
			final double secondDepth = Math.abs(firstShape.getPoint()
					.getRange() - secondShape.getPoint().getRange());
			// CornerResolver picks the side of the corner box from both shapes and the first side;
			// its depth is the difference of the two shape ranges.
			final PortSide turnSide = CornerResolver.resolve(firstShape,
					secondShape, firstSide);
			final DoubleRect secondBox = turnSide.isReversed() ? Geometry
					.boundsOf(startGeometry, secondGeometry) : Geometry.boundsOf(
					secondGeometry, startGeometry);
			segments.add(new PortSegment(turnSide, secondBox, secondDepth));
		}
		if (dir3 == 0) {
			turnGeometry = Geometry.fromTo(startGeometry, secondShape
					.getValue());
			turnPosition = turnGeometry.getValue() - startGeometry.getValue()
					/ 2.0d;
			final DoubleRect finalBox = secondSide.isReversed() ? Geometry
					.boundsOf(secondShape.getPoint(), turnGeometry) : Geometry
					.boundsOf(turnGeometry, secondShape.getPoint());
			segments.add(new PortSegment(secondSide, finalBox, turnPosition));
		}
	}
	
	private static Node2 createVertexAt(final AbstractGraphLayout graph,
			final RoutingState routingState, final DoubleRect br) {
		return createVertex(graph, routingState, br.getX(), br.getY(),
				br.getWidth(), br.getHeight());
	}
	
	/**
	 * Each temporary node is created through RoutingState at the origin and then sized and moved
	 * to the given box.
	 */
	private static Node2 createVertex(final AbstractGraphLayout graphLayout,
			final RoutingState state, final double x, final double y,
			final double width, final double height) {
		final Node2 node = state.createNode(Point2D2.ORIGIN);
		graphLayout.setSize(node, width, height);
		graphLayout.setLocation(node, x, y);
		return node;
	}
	
	/**
	 * Package-level access to unionBounds for other classes.
	 */
	static DoubleRect mergeBounds(final DoubleRect a, final DoubleRect b) {
		return unionBounds(a, b);
	}
}
