package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.graph.PointIterator;
import app.graph.NodeMap;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.ItemList;
import app.graph.PointCursor;
import app.graph.Node2;
import app.geom.Point2D2;
import layout.ConstraintScope;
import layout.EdgeConstraint;
import app.layout.EdgeBends;
import app.layout.AbstractGraphLayout;
import app.util.Maps;

/**
 * Bundles edges that share a source or target group key.
 *
 * <p>
 * The algorithm has two main phases:
 * </p>
 * <ol>
 * <li>walk through the layers from the top to the bottom and lead the grouped
 * edges through bend nodes placed on newly inserted layers; the original edges
 * are removed from the graph</li>
 * <li>copy the points of the partial routes back to the original edges and
 * remove the bend nodes again</li>
 * </ol>
 * <p>
 * Optionally the routes can be smoothed to a grid-like look afterwards.
 * </p>
 */
class EdgeRouter {

	private static final double TOLERANCE = 0.51;
	private static final double UNIT = 1.0;
	private static final double SQRT2 = Math.sqrt(UNIT + UNIT);

	private ItemList topChain, bottomChain;
	private Map/* <Node, RouteGroup> */topNodes, bottomNodes;
	private RouteGrid grid;
	private EdgeMap adjacency;

	void setGrid(RouteGrid grid) {
		this.grid = grid;
	}

	/**
	 * Checks whether every edge of the group carries a mark whose count is one.
	 */
	private static boolean allSingleOut(RouteGroup group, RouteMarks marks) {
		// Without marks no edge can carry a single mark.
		if (marks == null) return false;
		for (PointIterator eit = group.edges.cursor(); eit.hasNext();) {
			RouteMark mark = (RouteMark) marks.get(eit.current());
			if (mark == null || mark.count() != 1) return false;
			eit.next();
		}
		return true;
	}

	/**
	 * Records that the second edge belongs to the first one.
	 */
	private void addAdjacency(Edge edge, Edge other) {
		EdgeGroup neighbors = (EdgeGroup) adjacency.get(edge);
		if (neighbors == null) {
			neighbors = new EdgeGroup();
			adjacency.put(edge, neighbors);
		}
		neighbors.add(other);
	}

	/**
	 * Returns the edges recorded for the given edge, or <code>null</code>.
	 */
	EdgeGroup getNeighbors(Edge edge) {
		return (adjacency != null ? (EdgeGroup) adjacency.get(edge) : null);
	}

	/**
	 * Leads edges with the same source or target group key through shared bend
	 * nodes on newly inserted layers and removes the original edges from the
	 * graph.
	 * 
	 * @param layout
	 *          the graph
	 * @param layers
	 *          the layers for the graph's nodes
	 * @param layoutData
	 *          the layout data structure
	 * @param edgeCreator
	 *          a callback for creating nodes and edges
	 */
	public void routeEdges(AbstractGraphLayout layout, LayerList layers, LayoutDataStore layoutData,
	    ItemFactory edgeCreator, EdgeMap routes, EdgeMap routeMap,
	    RouteMarks marks, RouteCheck rcheck) {
		NodeMap routeKeys = layout.getDataProvider(RouteFlags.ROUTE_KEY);
		// Grid snapping needs both the flag on the graph and a grid set through setGrid.
		boolean useGrid = routeKeys != null && ((LayoutFlag) routeKeys.get(layout)).isSet()
		    && grid != null;
		SelectionFilter selection = SelectionFilter.create(layout);
		boolean hasSelection = (selection != null && selection.isActive());
		Map/* <Object,RouteGroup> */sourceGroups, targetGroups;
		sourceGroups = new HashMap/* <Object,RouteGroup> */();
		targetGroups = new HashMap/* <Object,RouteGroup> */();
		adjacency = Maps.createEdgeMap();
		List/* <Edge> */added = new ArrayList/* <Edge> */(255);
		Set/* <Edge> */markedEdges = new HashSet/* <Edge> */();

		topChain = new ItemList();
		bottomChain = new ItemList();
		topNodes = new HashMap/* <Node,RouteGroup> */();
		bottomNodes = new HashMap/* <Node,RouteGroup> */();
		Map/* <Object,RouteGroup> */activeGroups = new HashMap/* <Object,RouteGroup> */();
		List/* <RouteGroup> */activeGroupsList = new ArrayList/* <RouteGroup> */(255);
		List/* <EdgeConstraint> */sideRoutes = new ArrayList/* <EdgeConstraint> */();
		List/* <EdgeConstraint> */pendingRoutes = new ArrayList/* <EdgeConstraint> */();
		List/* <EdgeConstraint> */openRoutes = new ArrayList/* <EdgeConstraint> */();

		// the layer count grows while layers are inserted
		for (int i = 0; i < layers.size() - 1; i++) {

			Layer top = layers.getLayer(i);
			Layer bot = layers.getLayer(i + 1);

			// group the edges leaving the upper layer by their source key
			activeGroups.clear();
			activeGroupsList.clear();
			// Edges are collected node by node, so the edges of one source node are adjacent in
			// group.edges. The check at the top of the edge loop therefore creates one connector
			// per distinct source node.
			for (PointCursor nit = top.getNodes().firstCell(); nit != null; nit = nit.next()) {
				for (Edge edge = ((Node2) nit.current()).firstOutEdge(); edge != null; edge = edge
				    .nextOutEdge()) {
					// Only edges going down from the upper layer are considered. Same-layer edges,
					// upward edges and edges in an active selection are left alone.
					if (layoutData.get(edge.target()).getLayer() > top.getIndex()
					    && (!hasSelection || !selection.contains(edge))) {
						Object key = layoutData.get(edge).getKey();
						if (key != null) {
							RouteGroup group = (RouteGroup) activeGroups.get(key);
							if (group == null) {
								group = new RouteGroup(key);
								activeGroups.put(key, group);
								activeGroupsList.add(group);
							}
							group.edges.add(edge);
						}
					}
				}
			}

			if (activeGroups.size() > 0) {
				// Skip past the inserted layer. With top at 0 and bot at 1, the source group layer
				// goes in at 1 and bot moves to 2. The target group layer then goes in at 2 and
				// bot moves to 3. The loop's own increment then makes the old bot the next top, so
				// inserted layers are never scanned as an upper layer.
				i++;
				Layer groupLayer = layers.insertLayer((byte) 2, i);
				groupLayer.setParent(top.getParent());
				for (int g = activeGroupsList.size() - 1; g >= 0; g--) {
					RouteGroup group = (RouteGroup) activeGroupsList.get(g);
					// singleOut is only true when marks is non-null, which the marks.set calls
					// guarded by it rely on.
					boolean singleOut = allSingleOut(group, marks);
					topChain.add(group);
					Node2 groupNode = edgeCreator.createNode(groupLayer, group.key);
					group.node = groupNode;
					topNodes.put(groupNode, group);
					RouteGroup previous = (RouteGroup) sourceGroups.get(group.key);

					if (previous != null) {
						// continue the chain of the earlier group with the same key
						Edge first = previous.pending.isEmpty() ? null : (Edge) previous.pending
						    .iterator().next();
						Edge link = edgeCreator.createLink(previous.node, groupNode, first);
						// The new link takes the largest width, height and rank of the edges
						// already at the earlier group node.
						for (EdgeCursor ec = previous.node.edges(); ec.ok(); ec.next()) {
							Edge other = ec.edge();
							propagateWidth(link, other, layoutData, edgeCreator);
							propagateHeight(link, other, layoutData, edgeCreator);
							propagateRank(link, other, layoutData, edgeCreator);
							addAdjacency(link, other);
						}
						if (singleOut) {
							marks.set(link, RouteMark.SINGLE);
						}
						group.entryEdge = link;
						previous.exitEdge = link;
						group.upper = previous;
						previous.lower = group;
						// The seen set keeps an edge from being pending twice when it is handed
						// down the chain.
						for (Edge pendingEdge : (List<Edge>) previous.pending) {
							if (group.seen.add(pendingEdge)) {
								group.pending.add(pendingEdge);
							}
						}
						// The earlier group is dropped from sourceGroups. Entries there always
						// have a non-empty pending list, so the inherited edges make this group's
						// list non-empty too, and the put below replaces the entry. Nulling
						// pending and seen is only valid because of that.
						previous.pending.clear();
						previous.pending = null;
						previous.seen.clear();
						previous.seen = null;
					}

					GridLine minSource = null, maxSource = null, minTarget = null, maxTarget = null;
					Edge current = null;
					sideRoutes.clear();
					for (PointCursor ecell = group.edges.firstCell(); ecell != null; ecell = ecell.next()) {
						Edge edge = (Edge) ecell.current();
						openRoutes.clear();
						Node2 source = edge.source();
						if (current == null || source != current.source()) {
							if (sideRoutes.size() > 0 && current != null) {
								routes.put(current, sideRoutes.toArray(new EdgeConstraint[sideRoutes.size()]));
								sideRoutes.clear();
							}
							current = edgeCreator.createEdge(source, groupNode, edge, true, false);
							propagateWidth(current, edge, layoutData, edgeCreator);
							propagateHeight(current, edge, layoutData, edgeCreator);
							propagateRank(current, edge, layoutData, edgeCreator);
							addAdjacency(current, edge);
							if (singleOut) {
								marks.set(current, RouteMark.SINGLE);
							}
							if (useGrid) {
								NodeData data = layoutData.get(source);
								if (data != null) {
									GridLine line = data.getGridLine();
									if (line != null) {
										int index = line.getIndex();
										if (minSource == null || minSource.getIndex() > index) {
											minSource = line;
										}
										if (maxSource == null || maxSource.getIndex() < index) {
											maxSource = line;
										}
									}
								}
							}
						} else {
							propagateWidth(current, edge, layoutData, edgeCreator);
							propagateHeight(current, edge, layoutData, edgeCreator);
							propagateRank(current, edge, layoutData, edgeCreator);
							addAdjacency(current, edge);
						}

						if (routes != null) {
							EdgeConstraint[] constraints = (EdgeConstraint[]) routeMap.get(edge);
							if (constraints != null && constraints.length > 0) {
								// Constraints are read back to front, so each array is built in
								// reverse order of the route map.
								for (int c = constraints.length - 1; c >= 0; c--) {
									boolean reversed = RouteCheck.isReversed(layoutData, rcheck, edge,
									    constraints[c]);
									ConstraintScope scope = constraints[c].getScope();
									// Constraints on the source side, or on the target side for a
									// reversed edge, go to the shared connector from the source
									// node. All others go to the edge's tail.
									if (!reversed && (scope.isSourceEnd() || scope.isSourceSide())
									    || reversed && (scope.isTargetEnd() || scope.isTargetSide())) {
										sideRoutes.add(constraints[c]);
									} else {
										openRoutes.add(constraints[c]);
									}
								}
							}
						}

						// Without a target key, the edge gets its own tail from the group node.
						// Otherwise it stays pending until a target group with that key connects
						// to it.
						if (layoutData.get(edge).getAltKey() == null) {
							// the edge is not grouped at its target, so lead it there directly
							Edge tail = edgeCreator.createEdge(groupNode, edge.target(), edge, false, true);
							propagateWidth(tail, edge, layoutData, edgeCreator);
							propagateHeight(tail, edge, layoutData, edgeCreator);
							propagateRank(tail, edge, layoutData, edgeCreator);
							addAdjacency(tail, edge);
							group.edgeMap.put(edge, tail);
							if (marks != null) {
								marks.set(tail, (RouteMark) marks.get(edge));
							}
							if (openRoutes.size() > 0) {
								routes.put(tail, openRoutes.toArray(new EdgeConstraint[openRoutes.size()]));
							}
						} else if (group.seen.add(edge)) {
							group.pending.add(edge);
						}

						if (useGrid) {
							NodeData data = layoutData.get(edge.target());
							if (data != null) {
								GridLine line = data.getGridLine();
								if (line != null) {
									int index = line.getIndex();
									if (minTarget == null || minTarget.getIndex() > index) {
										minTarget = line;
									}
									if (maxTarget == null || maxTarget.getIndex() < index) {
										maxTarget = line;
									}
								}
							}
						}
						if (markedEdges.add(edge)) {
							added.add(edge);
						}
					}
					if (sideRoutes.size() > 0 && current != null) {
						routes.put(current, sideRoutes.toArray(new EdgeConstraint[sideRoutes.size()]));
						sideRoutes.clear();
					}
					if (!group.pending.isEmpty()) {
						sourceGroups.put(group.key, group);
					}
					if (useGrid) {
						// center between the targets, but stay within the range of the sources
						int index;
						if (minTarget != null) {
							// maxTarget is always set together with minTarget, so it is non-null
							// here.
							index = (minTarget.getIndex() + maxTarget.getIndex()) / 2;
							if (minSource != null) {
								if (index < minSource.getIndex()) {
									index = minSource.getIndex();
								} else if (index > maxSource.getIndex()) {
									index = maxSource.getIndex();
								}
							}
						} else if (minSource != null) {
							index = minSource.getIndex();
						} else {
							index = -1;
						}
						if (index > -1) {
							GridLine line = grid.getLine(index);
							if (line != null) {
								layoutData.get(groupNode).setGridLine(line);
							}
						}
					}
				}
			}

			// group the edges entering the lower layer by their target key
			activeGroups.clear();
			activeGroupsList.clear();
			// Edges are collected node by node here as well, so the edges of one target node are
			// adjacent in group.edges. One connector is created per target node.
			for (PointCursor nit = bot.getNodes().firstCell(); nit != null; nit = nit.next()) {
				for (Edge edge = ((Node2) nit.current()).firstInEdge(); edge != null; edge = edge
				    .nextInEdge()) {
					if (layoutData.get(edge.source()).getLayer() < bot.getIndex()
					    && (!hasSelection || !selection.contains(edge))) {
						Object key = layoutData.get(edge).getAltKey();
						if (key != null) {
							RouteGroup group = (RouteGroup) activeGroups.get(key);
							if (group == null) {
								group = new RouteGroup(key);
								activeGroups.put(key, group);
								activeGroupsList.add(group);
							}
							group.edges.add(edge);
						}
					}
				}
			}

			if (activeGroups.size() > 0) {
				i++;
				Layer groupLayer = layers.insertLayer((byte) 3, i);
				groupLayer.setParent(top.getParent());
				for (int g = activeGroupsList.size() - 1; g >= 0; g--) {
					RouteGroup group = (RouteGroup) activeGroupsList.get(g);
					boolean singleOut = allSingleOut(group, marks);
					bottomChain.add(group);
					Node2 groupNode = edgeCreator.createNode(groupLayer, group.key);
					group.node = groupNode;
					bottomNodes.put(groupNode, group);
					RouteGroup previous = (RouteGroup) targetGroups.get(group.key);
					if (previous != null) {
						previous.lower = group;
						group.upper = previous;
					}
					// Unlike sourceGroups, this always points to the lowest group of the key, so
					// the next group below chains to it.
					targetGroups.put(group.key, group);

					GridLine minSource = null, maxSource = null, minTarget = null, maxTarget = null;
					Edge current = null;
					pendingRoutes.clear();
					for (PointCursor ecell = group.edges.firstCell(); ecell != null; ecell = ecell.next()) {
						openRoutes.clear();
						sideRoutes.clear();
						Edge edge = (Edge) ecell.current();
						Node2 target = edge.target();
						if (current == null || target != current.target()) {
							if (pendingRoutes.size() > 0 && current != null) {
								routes.put(current, pendingRoutes.toArray(new EdgeConstraint[pendingRoutes
								    .size()]));
								pendingRoutes.clear();
							}
							current = edgeCreator.createEdge(groupNode, target, edge, false, true);
							propagateWidth(current, edge, layoutData, edgeCreator);
							propagateHeight(current, edge, layoutData, edgeCreator);
							propagateRank(current, edge, layoutData, edgeCreator);
							addAdjacency(current, edge);
							if (singleOut) {
								marks.set(current, RouteMark.SINGLE);
							}
							if (useGrid) {
								NodeData data = layoutData.get(target);
								if (data != null) {
									GridLine line = data.getGridLine();
									if (line != null) {
										int index = line.getIndex();
										if (minTarget == null || minTarget.getIndex() > index) {
											minTarget = line;
										}
										if (maxTarget == null || maxTarget.getIndex() < index) {
											maxTarget = line;
										}
									}
								}
							}
						} else {
							propagateWidth(current, edge, layoutData, edgeCreator);
							propagateHeight(current, edge, layoutData, edgeCreator);
							propagateRank(current, edge, layoutData, edgeCreator);
							addAdjacency(current, edge);
						}

						if (routes != null) {
							EdgeConstraint[] constraints = (EdgeConstraint[]) routeMap.get(edge);
							if (constraints != null && constraints.length > 0) {
								for (int c = constraints.length - 1; c >= 0; c--) {
									boolean reversed = RouteCheck.isReversed(layoutData, rcheck, edge,
									    constraints[c]);
									ConstraintScope scope = constraints[c].getScope();
									// Three-way split. Target-side constraints go to the connector
									// into the target. Source-side ones go to the head edge. The
									// rest go to the head edge or to the link from the source
									// group.
									if (!reversed && (scope.isTargetEnd() || scope.isTargetSide())
									    || reversed && (scope.isSourceEnd() || scope.isSourceSide())) {
										pendingRoutes.add(constraints[c]);
									} else if (!reversed && (scope.isSourceEnd() || scope.isSourceSide())
									    || reversed && (scope.isTargetEnd() || scope.isTargetSide())) {
										sideRoutes.add(constraints[c]);
									} else {
										openRoutes.add(constraints[c]);
									}
								}
							}
						}

						Object sourceKey = layoutData.get(edge).getKey();
						RouteGroup chainGroup = group;
						if (sourceKey == null) {
							// the edge is not grouped at its source, so lead it here directly
							Edge head = edgeCreator.createEdge(edge.source(), chainGroup.node, edge, true,
							    false);
							propagateWidth(head, edge, layoutData, edgeCreator);
							propagateHeight(head, edge, layoutData, edgeCreator);
							propagateRank(head, edge, layoutData, edgeCreator);
							addAdjacency(head, edge);
							if (marks != null) {
								marks.set(head, (RouteMark) marks.get(edge));
							}
							chainGroup.edgeMap.put(edge, head);
							if (openRoutes.size() > 0) {
								if (sideRoutes.size() > 0) {
									sideRoutes.addAll(openRoutes);
									routes.put(head, sideRoutes.toArray(new EdgeConstraint[sideRoutes.size()]));
								} else {
									routes.put(head, openRoutes.toArray(new EdgeConstraint[openRoutes.size()]));
								}
							} else if (sideRoutes.size() > 0) {
								routes.put(head, sideRoutes.toArray(new EdgeConstraint[sideRoutes.size()]));
							}
						} else {
							// connect the source group with the highest group of this chain below it
							RouteGroup sourceGroup = (RouteGroup) sourceGroups.get(sourceKey);
							int sourceLayer = layoutData.get(sourceGroup.node).getLayer();
							while (chainGroup.upper != null
							    && layoutData.get(chainGroup.upper.node).getLayer() > sourceLayer) {
								if (chainGroup.entryEdge == null) {
									chainGroup.entryEdge = chainGroup.upper.exitEdge = edgeCreator.createLink(
									    chainGroup.upper.node, chainGroup.node, edge);
									propagateWidth(chainGroup.entryEdge, edge, layoutData, edgeCreator);
									propagateHeight(chainGroup.entryEdge, edge, layoutData, edgeCreator);
									propagateRank(chainGroup.entryEdge, edge, layoutData, edgeCreator);
									addAdjacency(chainGroup.entryEdge, edge);
									if (singleOut) {
										marks.set(chainGroup.entryEdge, RouteMark.SINGLE);
									}
								} else {
									propagateWidth(chainGroup.entryEdge, edge, layoutData, edgeCreator);
									propagateHeight(chainGroup.entryEdge, edge, layoutData, edgeCreator);
									propagateRank(chainGroup.entryEdge, edge, layoutData, edgeCreator);
									addAdjacency(chainGroup.entryEdge, edge);
								}
								chainGroup = chainGroup.upper;
							}
							// An existing link is reused when several edges run between the same
							// source group node and chain group. Its open constraints are merged
							// with the new ones.
							Edge link = sourceGroup.node.getEdgeTo(chainGroup.node);
							if (link == null) {
								link = edgeCreator.createLink(sourceGroup.node, chainGroup.node, edge);
								propagateWidth(link, edge, layoutData, edgeCreator);
								propagateHeight(link, edge, layoutData, edgeCreator);
								propagateRank(link, edge, layoutData, edgeCreator);
								addAdjacency(link, edge);
								if (singleOut) {
									marks.set(link, RouteMark.SINGLE);
								}
								if (openRoutes.size() > 0) {
									routes.put(link, openRoutes.toArray(new EdgeConstraint[openRoutes.size()]));
								}
							} else {
								propagateWidth(link, edge, layoutData, edgeCreator);
								propagateHeight(link, edge, layoutData, edgeCreator);
								propagateRank(link, edge, layoutData, edgeCreator);
								addAdjacency(link, edge);
								if (openRoutes.size() > 0) {
									EdgeConstraint[] existing = (EdgeConstraint[]) routes.get(link);
									if (existing != null) {
										for (int c = existing.length - 1; c >= 0; c--) {
											openRoutes.add(existing[c]);
										}
									}
									routes.put(link, openRoutes.toArray(new EdgeConstraint[openRoutes.size()]));
								}
							}
							// Both groups record the link. Then the downward walk from the source
							// group and the upward walk from the target chain each end on this
							// edge.
							sourceGroup.edgeMap.put(edge, link);
							chainGroup.edgeMap.put(edge, link);
							// Once all pending edges of a source group are routed, it leaves
							// sourceGroups, so later layers no longer link out of it.
							sourceGroup.pending.remove(edge);
							sourceGroup.seen.remove(edge);
							if (sourceGroup.pending.isEmpty()) {
								sourceGroups.remove(sourceKey);
							}
						}

						if (useGrid) {
							NodeData data = layoutData.get(edge.source());
							if (data != null) {
								GridLine line = data.getGridLine();
								if (line != null) {
									int index = line.getIndex();
									if (minSource == null || minSource.getIndex() > index) {
										minSource = line;
									}
									if (maxSource == null || maxSource.getIndex() < index) {
										maxSource = line;
									}
								}
							}
						}
						if (markedEdges.add(edge)) {
							added.add(edge);
						}
					}
					if (pendingRoutes.size() > 0 && current != null) {
						routes.put(current, pendingRoutes.toArray(new EdgeConstraint[pendingRoutes.size()]));
						pendingRoutes.clear();
					}
					if (useGrid) {
						// center between the sources, but stay within the range of the targets
						int index;
						if (minSource != null) {
							index = (minSource.getIndex() + maxSource.getIndex()) / 2;
							if (minTarget != null) {
								if (index < minTarget.getIndex()) {
									index = minTarget.getIndex();
								} else if (index > maxTarget.getIndex()) {
									index = maxTarget.getIndex();
								}
							}
						} else if (minTarget != null) {
							index = minTarget.getIndex();
						} else {
							index = -1;
						}
						if (index > -1) {
							GridLine line = grid.getLine(index);
							if (line != null) {
								layoutData.get(groupNode).setGridLine(line);
							}
						}
					}
				}
			}
		}
		// The original edges are removed only after every layer pair is done. An edge spanning
		// several layers is grouped by its target key only when the pass reaches its target layer,
		// and it must still be an in-edge of its target then. markedEdges makes sure each edge is
		// listed once, even if it sits in both a source and a target group.
		for (int i = added.size() - 1; i >= 0; i--) {
			layout.removeEdge((Edge) added.get(i));
		}
	}

	/**
	 * Copies the width of the second edge to the first one if it is larger.
	 */
	private static void propagateWidth(Edge first, Edge last, LayoutDataStore layoutData,
	    ItemFactory edgeCreator) {
		double width = layoutData.get(last).getWidth();
		if (width > layoutData.get(first).getWidth()) {
			edgeCreator.setWidth(first, width);
		}
	}

	/**
	 * Copies the height of the second edge to the first one if it is larger.
	 */
	private static void propagateHeight(Edge first, Edge last, LayoutDataStore layoutData,
	    ItemFactory edgeCreator) {
		double height = layoutData.get(last).getHeight();
		if (height > layoutData.get(first).getHeight()) {
			edgeCreator.setHeight(first, height);
		}
	}

	/**
	 * Copies the rank of the second edge to the first one if it is larger.
	 */
	private static void propagateRank(Edge first, Edge last, LayoutDataStore layoutData,
	    ItemFactory edgeCreator) {
		int rank = layoutData.get(last).getRank();
		if (rank > layoutData.get(first).getRank()) {
			edgeCreator.setRank(first, rank);
		}
	}

	/**
	 * Checks whether the port of the edge lies on the side with value 1 or 2.
	 */
	private static boolean sharesRank(LayoutDataStore layoutData, Edge edge) {
		if (layoutData == null || layoutData.get(edge) == null
		    || layoutData.get(edge).getPort() == null) return false;
		byte side = layoutData.get(edge).getPort().getSide();
		return (side == 1 || side == 2);
	}

	/**
	 * Copies the points of the partial routes back to the original edges and
	 * removes the bend nodes from the layout graph.
	 * 
	 * @param layout
	 *          the layout graph
	 */
	void commitRoutes(AbstractGraphLayout layout) {
		List/* <Point2D2> */routes = new ArrayList/* <Point2D2> */(50);

		// edges grouped at their source: follow the partial routes downwards
		for (PointCursor gcell = topChain.firstCell(); gcell != null; gcell = gcell.next()) {
			RouteGroup group = (RouteGroup) gcell.current();
			for (PointCursor ecell = group.edges.firstCell(); ecell != null; ecell = ecell.next()) {
				Edge edge = (Edge) ecell.current();
				EdgeBends bends;
				// The original was removed in routeEdges, so it is reinserted and its old bends
				// are cleared before the partial routes are copied in.
				if (!layout.containsEdge(edge)) {
					layout.reInsertEdge(edge);
					bends = layout.getEdgeLayout(edge);
					bends.clearBends();
				} else {
					bends = layout.getEdgeLayout(edge);
				}
				Edge part = group.node.getEdgeFrom(edge.source());
				routes.clear();
				while (part != null) {
					EdgeBends curBends = layout.getEdgeLayout(part);
					// The end points of the first and last partial edge become the original's
					// relative ports. Each junction in between is stored as an absolute bend.
					if (part.source() == edge.source()) {
						bends.setSourcePoint(curBends.getSourcePoint());
					} else {
						routes.add(layout.getAbsoluteSourcePoint(part));
					}
					for (int i = 0; i < curBends.getBendCount(); i++) {
						routes.add(curBends.getBend(i));
					}
					if (part.target() == edge.target()) {
						bends.setTargetPoint(curBends.getTargetPoint());
					} else {
						routes.add(layout.getAbsoluteTargetPoint(part));
					}
					part = findNextEdge(part.target(), edge);
				}
				// Equal consecutive points are dropped, so a junction is not repeated where one
				// partial edge ends and the next begins.
				Point2D2 last = layout.getAbsoluteSourcePoint(edge);
				for (int i = 0; i < routes.size(); i++) {
					Point2D2 pt = (Point2D2) routes.get(i);
					if (!last.equals(pt)) {
						bends.addCoordinates(pt.x, pt.y);
					}
					last = pt;
				}
			}
		}

		// edges grouped at their target: follow the partial routes upwards
		for (PointCursor gcell = bottomChain.firstCell(); gcell != null; gcell = gcell.next()) {
			RouteGroup group = (RouteGroup) gcell.current();
			for (PointCursor ecell = group.edges.firstCell(); ecell != null; ecell = ecell.next()) {
				Edge edge = (Edge) ecell.current();
				EdgeBends bends;
				if (!layout.containsEdge(edge)) {
					layout.reInsertEdge(edge);
					bends = layout.getEdgeLayout(edge);
					bends.clearBends();
				} else {
					bends = layout.getEdgeLayout(edge);
				}
				Edge part = group.node.getEdgeTo(edge.target());
				routes.clear();
				while (part != null) {
					EdgeBends curBends = layout.getEdgeLayout(part);
					if (part.target() == edge.target()) {
						bends.setTargetPoint(curBends.getTargetPoint());
					} else {
						routes.add(layout.getAbsoluteTargetPoint(part));
					}
					for (int i = curBends.getBendCount() - 1; i >= 0; i--) {
						routes.add(curBends.getBend(i));
					}
					if (part.source() == edge.source()) {
						bends.setSourcePoint(curBends.getSourcePoint());
					} else {
						routes.add(layout.getAbsoluteSourcePoint(part));
					}
					part = findPrevEdge(part.source(), edge);
				}
				// An edge in both a source and a target group already got bends from the downward
				// pass. Starting from its last bend appends the lower part without repeating the
				// shared junction.
				Point2D2 last = bends.getBendCount() > 0 ? bends.getBend(bends.getBendCount() - 1)
				    : layout.getAbsoluteSourcePoint(edge);
				for (int i = routes.size() - 1; i >= 0; i--) {
					Point2D2 pt = (Point2D2) routes.get(i);
					if (!last.equals(pt)) {
						bends.addCoordinates(pt.x, pt.y);
					}
					last = pt;
				}
			}
		}

		// Group nodes are removed only after both passes, because both read the layouts of the
		// partial edges attached to them.
		for (PointCursor cell = topChain.firstCell(); cell != null; cell = cell.next()) {
			Node2 node = ((RouteGroup) cell.current()).node;
			if (layout.containsNode(node)) {
				layout.removeNode(node);
			}
		}
		for (PointCursor cell = bottomChain.firstCell(); cell != null; cell = cell.next()) {
			Node2 node = ((RouteGroup) cell.current()).node;
			if (layout.containsNode(node)) {
				layout.removeNode(node);
			}
		}
	}

	/**
	 * Checks if two points nearly share the same x coordinate and if the second
	 * point has a lower y coordinate than the first.
	 */
	private static boolean isNearlyVertical(Point2D2 p, Point2D2 q) {
		return isNearlyAligned(p, q) && p.y > q.y;
	}

	/**
	 * Checks if two points nearly share the same x coordinate and if the second
	 * point has a higher y coordinate than the first.
	 */
	private static boolean isBelowBend(Point2D2 p, Point2D2 q) {
		return isNearlyAligned(p, q) && p.y < q.y;
	}

	/**
	 * Checks if two points nearly share the same x coordinate, i.e. form a nearly
	 * vertical segment.
	 */
	private static boolean isNearlyAligned(Point2D2 p, Point2D2 q) {
		double dx = Math.abs(p.getX() - q.getX());
		double dy = Math.abs(p.getY() - q.getY());
		// Example: (10,0) and (10.4,30) are aligned, because dx = 0.4 is below TOLERANCE and
		// smaller than dy.
		return dx < dy && dx < TOLERANCE;
	}

	/**
	 * Checks if two points nearly share the same y coordinate, i.e. form a nearly
	 * horizontal segment.
	 */
	private static boolean isAboveBend(Point2D2 p, Point2D2 q) {
		double dx = Math.abs(p.getX() - q.getX());
		double dy = Math.abs(p.getY() - q.getY());
		return dx > dy && dy < TOLERANCE;
	}

	/**
	 * Post-processes the current edge bend points for "grid"-like routes.
	 * 
	 * @param layout
	 *          the layout graph
	 * @param layoutData
	 *          the layout datastructure
	 * @param grid
	 *          utility class for calculation of grid points
	 */
	void smoothRoutes(AbstractGraphLayout layout, LayoutDataStore layoutData, GridSupport grid) {
		for (EdgeCursor eit = layout.getEdgeCursor(); eit.ok(); eit.next()) {
			Edge edge = eit.edge();
			LayoutDataProvider data = layoutData.get(edge);
			if (!edge.isHidden() && !isSameLayer(edge, layoutData)
			    && (data.getKey() != null || data.getAltKey() != null)
			    && sharesRank(layoutData, edge)) {
				smoothEdge(edge, layout, layoutData, grid);
			}
		}
	}

	/**
	 * Checks whether source and target of the edge lie in the same layer.
	 */
	private static boolean isSameLayer(Edge edge, LayoutDataStore layoutData) {
		return layoutData.get(edge.source()).getLayer() == layoutData.get(edge.target()).getLayer();
	}

	/**
	 * Adds the specified point to the route if the route is empty or the point is
	 * not equal to the last point.
	 */
	private static void addPoint(ItemList route, Point2D2 point) {
		if (route.isEmpty() || !route.last().equals(point)) {
			route.add(point);
		}
	}

	/**
	 * Adds a point specified by x and y coordinates to the route unless it equals
	 * the last point.
	 */
	private static void addPointAt(ItemList route, double x, double y) {

		Point2D2 last = (Point2D2) route.last();
		// Exact coordinate comparison; nearly equal points are both kept.
		if (last == null || (last.x != x || last.y != y)) {
			route.add(new Point2D2(x, y));
		}
	}

	/**
	 * Replaces the path of the given edge with a smoothed, grid-like path.
	 * 
	 * @param edge
	 *          the edge to be routed
	 * @param layout
	 *          the layout graph
	 * @param layoutData
	 *          the layout data structure
	 * @param grid
	 *          utility class for calculation of grid points
	 */
	private static void smoothEdge(Edge edge, AbstractGraphLayout layout, LayoutDataStore layoutData,
	    GridSupport grid) {

		Point2D2[] coordinates = layout.getEdgePathWithEnds(edge).toArray();
		// Paths with fewer than four points, ends included, keep their route unchanged.
		if (coordinates.length < 4) return;

		// Example: a size of 20 gives about 14.14 before snapping up to the grid. cs is the offset
		// used to cut corners.
		double size = LayoutUtil.sizeOf(layoutData.get(edge)) / SQRT2;
		double cs = grid.ceilToGrid(size);
		ItemList route = new ItemList();
		Point2D2 pNext, pNextNext;
		Point2D2 p1 = coordinates[0];
		Point2D2 p2 = null;
		Point2D2 p3;
		Point2D2 p4;
		boolean matched, hShift = false;

		for (int i = 1; i + 2 < coordinates.length; i++) {
			// After two horizontal segments in a row, p3 is reused, so the point between them is
			// dropped and the two segments merge.
			p3 = hShift ? p2 : coordinates[i];
			p4 = coordinates[i + 1];
			pNext = coordinates[i + 2];

			hShift = false;
			matched = false;
			if (isNearlyAligned(p1, p3) && isNearlyAligned(p3, p4)) {
				// consecutive vertical segments
				if (isBelowBend(p1, p3) && isBelowBend(p3, p4)) {
					addPoint(route, p1);
					p1 = p3;
				} else if (isBelowBend(p1, p3) && isNearlyVertical(p3, p4)) {
					addPoint(route, p1);
				}
				matched = true;
			} else if (isAboveBend(p3, p4) && isAboveBend(p4, pNext)) {
				// consecutive horizontal segments
				p2 = p3;
				hShift = true;
				matched = true;
			} else if (isNearlyAligned(p1, p3) && isAboveBend(p3, p4)) {
				if (isBelowBend(p1, p3)) {
					pNextNext = (i + 3 < coordinates.length) ? coordinates[i + 3] : null;

					// special case: oscillating coordinates
					if (isNearlyVertical(p4, pNext) && pNextNext != null && isBelowBend(pNext, pNextNext)) {
						// When the path goes up, back down and up again right away, the short
						// middle step is skipped.
						pNext = pNextNext;
						i++;
					}

					double n = Math.min(Math.abs(p1.y - p3.y), Math.abs(p4.y - pNext.y));
					double span = Math.abs(p3.x - p4.x);

					if (isBelowBend(p4, pNext)) {
						// Long enough horizontal and vertical runs get a stepped bend offset by cs
						// on each side.
						if (span >= 2.0 * cs + 1.0 && n >= cs + 1.0) {
							addPoint(route, p1);
							p1 = addOffsetBend(route, p3, p4, cs);
							matched = true;
							// p4 has been used up by the bend, so it is skipped.
							i++;
						} else {
							// Example: a span of 10 and n of 8 give half = 5. Then p3.y - 5 and
							// p4.y + 5 join with a 45 degree diagonal when p3 and p4 are level.
							double half = span / 2.0;
							if (half <= n) {
								addPoint(route, p1);
								addPointAt(route, p3.x, p3.y - half);
								p1 = new Point2D2(p4.x, p4.y + half);
								matched = true;
								i++;
							} else if (n > 2.0 && span > 2.0) {
								// Example: a span of 10 and n of 3 give n2 = min(4, 2) = 2, so the
								// offset is 1.
								double n2 = Math.min(span / 2.0 - 1.0, n - 1.0);
								addPoint(route, p1);
								p1 = addOffsetBend(route, p3, p4, n2 / 2.0);
								matched = true;
								i++;
							}
						}
					}
				}

				// Fallback: cut the corner at p3 by cs along both legs, but only if the vertical
				// run is at least 2cs and the horizontal one at least 3cs.
				if (!matched && (Math.abs(p1.y - p3.y) >= 2.0 * cs)
				    && (Math.abs(p3.x - p4.x) >= 3.0 * cs)) {

					addPoint(route, p1);
					if (p1.y < p3.y) {
						addPointAt(route, p3.x, p3.y - cs);
					} else {
						addPointAt(route, p3.x, p3.y + cs);
					}
					p1 = (p3.x < p4.x) ? new Point2D2(p3.x + cs, p3.y) : new Point2D2(p3.x - cs, p3.y);
					addPoint(route, p1);
					matched = true;
				}
			} else if (isAboveBend(p1, p3) && isNearlyAligned(p3, p4)
			    && Math.abs(p1.x - p3.x) > 2.0 * cs && Math.abs(p3.y - p4.y) > 3.0 * cs) {
				addPoint(route, p1);
				if (p1.x < p3.x) {
					addPointAt(route, p3.x - cs, p3.y);
				} else {
					addPointAt(route, p3.x + cs, p3.y);
				}
				p1 = (p3.y < p4.y) ? new Point2D2(p3.x, p3.y + cs) : new Point2D2(p3.x, p3.y - cs);
				addPoint(route, p1);
				matched = true;
			}
			if (!matched) {
				addPoint(route, p1);
				p1 = p3;
			}
			// On the last iteration the remaining points are appended. i may have grown inside the
			// loop, so the check below is still needed.
			if (i + 3 >= coordinates.length) {
				addPoint(route, p1);
				addPoint(route, coordinates[i + 1]);
				if (i + 2 < coordinates.length) {
					addPoint(route, coordinates[i + 2]);
				}
			}
		}

		// set the layout routes
		layout.setPath(edge, route);
	}

	/**
	 * Adds the bends that lead from the first to the second point using the given
	 * offset and returns the last added point.
	 */
	private static Point2D2 addOffsetBend(ItemList route, Point2D2 p1, Point2D2 p2, double n) {

		// Example: p1=(0,100), p2=(50,100), n=10 give (0,90), (10,100), (40,100) and (50,110). The
		// last point becomes the new p1.
		addPointAt(route, p1.x, p1.y - n);
		if (p1.x < p2.x) {
			addPointAt(route, p1.x + n, p1.y);
			addPointAt(route, p2.x - n, p2.y);
		} else {
			addPointAt(route, p1.x - n, p1.y);
			addPointAt(route, p2.x + n, p2.y);
		}
		Point2D2 p = new Point2D2(p2.x, p2.y + n);
		addPoint(route, p);
		return p;
	}

	/**
	 * Returns the next partial route of the edge below the given node, or
	 * <code>null</code> if the node is the edge's target or no group node.
	 */
	private Edge findNextEdge(Node2 srcNode, Edge edge) {
		if (srcNode == edge.target()) return null;
		RouteGroup group = (RouteGroup) topNodes.get(srcNode);
		if (group == null) return null;
		// A per-edge entry wins over the chain's shared exit link.
		Edge edge2 = (Edge) group.edgeMap.get(edge);
		if (edge2 == null) edge2 = group.exitEdge;
		return edge2;
	}

	/**
	 * Returns the next partial route of the edge above the given node, or
	 * <code>null</code> if there is none or it starts at a source group node.
	 */
	private Edge findPrevEdge(Node2 tgtNode, Edge edge) {
		if (tgtNode == edge.source()) return null;
		RouteGroup group = (RouteGroup) bottomNodes.get(tgtNode);
		if (group == null) return null;
		Edge edge2 = (Edge) group.edgeMap.get(edge);
		if (edge2 == null) edge2 = group.entryEdge;
		// The upward walk stops at the link from a source group node, since the downward pass
		// already covered that part.
		if (edge2 != null && topNodes.containsKey(edge2.source())) return null;
		return edge2;
	}

	/**
	 * Releases the data collected during the edge routing process.
	 */
	public void reset() {
		// commitRoutes reads these fields, so reset must come after it. getNeighbors returns null
		// afterwards.
		topNodes = null;
		bottomNodes = null;
		topChain = null;
		bottomChain = null;
		adjacency = null;
	}

}
