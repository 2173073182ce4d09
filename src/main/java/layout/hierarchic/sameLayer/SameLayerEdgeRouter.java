/*
 * Routes edges whose two end nodes sit in the same layer: such edges are taken out of the layout
 * graph, given a straight run at a coordinate chosen by an EdgeLayoutBuilder, and later put back.
 * routeAllEdges and routeEdge remove them and queue them in edgeList, and routeEdgesOfGraph drains
 * that queue back into the layout. countSwappedEdges and assignPortSides walk each layer left to
 * right and set edge flags or side port constraints. createEdgeSegments registers a spec per edge
 * with a builder, and adjustEdgeSegments later rewrites the bends from the spec that builder
 * holds. buildBendPaths and adjustSegments fold existing routes into a SegmentProfile, while
 * routeEdgesBetween lays out the edges joining two given nodes and returns the box they need.
 */
package layout.hierarchic.sameLayer;

import app.geom.Bounds;
import app.geom.Point2D2;
import app.geom.SegmentProfile;
import app.graph.NodeMap;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.PointCursor;
import app.layout.AbstractEdgeGeometry;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.EdgeBends;
import app.layout.EdgeLabel;
import app.layout.FixableFlag;
import app.util.GraphHider;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes edges whose end nodes lie in the same layer.
 */
class SameLayerEdgeRouter {
	/**
	 * Divisor used by normalizedSize; an edge size of about 14.14 becomes about 10.
	 */
	private static final double SQRT_2 = Math.sqrt(2.0);
	/**
	 * Snapping helper handed to every EdgeLayoutBuilder made here; it also rounds bevel sizes and
	 * the outer extent in routeEdgesBetween.
	 */
	private final GridSupport grid;
	/**
	 * Supplies label offsets, extents, labels and node routes. Most calls check it for null, but
	 * createEdgeSegments and countSwappedEdges call it directly, so those two need it set.
	 */
	private final EdgeRouteHandler edgeRouteHandler;
	/**
	 * Queue of edges removed by routeEdge, in removal order; routeEdgesOfGraph empties it and
	 * reinserts each edge.
	 */
	private EdgeGroup edgeList;
	private LayoutDataStore layoutData;
	private RouteCallback callback;
	private EdgeFilter edgeFilter;
	/**
	 * Fallback gap used by getBendOffset when an edge has no style; configure may overwrite it.
	 */
	private double minimumDistance = 10.0;
	/**
	 * Thickness reported by getEdgeThickness when no edge data is available.
	 */
	private double defaultThickness = 0.0;
	private boolean layerOverlapAllowed = false;
	/**
	 * Port offsets used by getPortOffset for edges without a style: the target end gets 15 and the
	 * source end 10, swapped for a backward edge.
	 */
	private static final double LARGE_OFFSET = 15.0;
	private static final double SMALL_OFFSET = 10.0;

	public SameLayerEdgeRouter(final LayoutDataStore layoutData, final RouteCallback callback, final GridSupport grid, final EdgeRouteHandler edgeRouteHandler, final EdgeFilter edgeFilter) {
		this.grid = grid;
		this.edgeRouteHandler = edgeRouteHandler;
		this.edgeList = new EdgeGroup();
		this.layoutData = layoutData;
		this.callback = callback;
		this.edgeFilter = edgeFilter;
	}

	/**
	 * Each key is optional; a missing key or a value of the wrong type leaves the current setting
	 * untouched, so a partial map changes only what it names.
	 */
	void configure(final Map map) {
		Object value = map.get("SameLayerEdgeSupport.minimumEdgeDistance");
		if (value instanceof Number) {
			setMinimumDistance(((Number)value).doubleValue());
		}
		value = map.get("SameLayerEdgeSupport.defaultThickness");
		if (value instanceof Number) {
			this.defaultThickness = ((Number)value).doubleValue();
		}
		value = map.get("y.layout.hierarchic.incremental.HierarchicLayouter.layerOverlapAllowed");
		if (value instanceof Boolean) {
			this.layerOverlapAllowed = ((Boolean)value).booleanValue();
		}
	}

	/**
	 * Hands every edge whose two end nodes report the same layer in their NodeData to routeEdge,
	 * which removes it from the layout; other edges are left alone.
	 */
	public void routeAllEdges(final AbstractGraphLayout layout) {
		final boolean cancelled = LayoutUtil.cancelled;
		final EdgeCursor edgeCursor = layout.getEdgeCursor();
		while (edgeCursor.ok()) {
			final Edge edge = edgeCursor.edge();
			final NodeData sourceData = this.layoutData.getNodeData(edge.source());
			final NodeData targetData = this.layoutData.getNodeData(edge.target());
			if (sourceData.getLayer() == targetData.getLayer()) {
				this.routeEdge(layout, edge);
			}
			edgeCursor.next();
			if (cancelled) {
				break;
			}
		}
	}

	/**
	 * Removes the edge from the layout if it is still there, tells the callback, and queues it in
	 * edgeList, where it waits until routeEdgesOfGraph puts it back.
	 */
	public void routeEdge(final AbstractGraphLayout layout, final Edge edge) {
		if (layout.contains(edge)) {
			layout.removeEdge(edge);
		}
		this.callback.notifyEdge(edge);
		this.edgeList.add(edge);
	}

	/**
	 * The contains check keeps an edge that is already in the layout from being inserted a second
	 * time.
	 */
	public void addEdgeIfMissing(final AbstractGraphLayout layout, final Edge key) {
		if (!layout.contains(key)) {
			layout.reInsertEdge(key);
		}
	}

	/**
	 * Drains edgeList from its first cell onward, reinserting each edge through addEdgeIfMissing,
	 * so a run that is not cancelled leaves the list empty and every queued edge back in the
	 * layout.
	 */
	public void routeEdgesOfGraph(final AbstractGraphLayout layout) {
		final boolean cancelled = LayoutUtil.cancelled;
		PointCursor pointCursor;
		PointCursor nextCursor;
		for (pointCursor = this.edgeList.firstCell(); pointCursor != null; pointCursor = nextCursor) {
			// The cell is unlinked from the queue before its edge goes back, and the next cell is
			// then read from that same cell.
			this.edgeList.removeCell(pointCursor);
			this.addEdgeIfMissing(layout, (Edge)pointCursor.getValue());
			nextCursor = pointCursor.next();
			if (cancelled) {
				break;
			}
		}
	}

	/**
	 * For each same-layer edge of node, inserts into profile the x range the edge spans, at its
	 * smaller end y plus distance. An edge counts only when enabled is true, it is not mirrored
	 * and node is its left end, so visiting both end nodes adds each edge once.
	 */
	public void adjustSegments(final AbstractGraphLayout graph, final LayoutDataStore layoutDataProvider, final SegmentProfile profile, final Node2 node, final NodeData nodeData, final double distance, final boolean enabled) {
		final boolean cancelled = LayoutUtil.cancelled;
		if (nodeData.getSameLayerEdgeCount() > 0) {
			PointCursor edgeCell = nodeData.firstSameLayerEdge();
			do {
				if (edgeCell == null) {
					break;
				}
				final Edge edge = (Edge)edgeCell.getValue();
				final Point2D2 absoluteSourcePoint = graph.getAbsoluteSourcePoint(edge);
				final Point2D2 absoluteTargetPoint = graph.getAbsoluteTargetPoint(edge);
				// Example: source at x 40, target at x 90. Called with the source node, 40 < 90 is
				// true and the node is the source, so [40, 90] is inserted; called with the target
				// node the two sides differ and nothing is added. With equal x only the target end
				// inserts the edge.
				if (enabled && !this.isEdgeReversed(layoutDataProvider, edge) && (absoluteSourcePoint.x < absoluteTargetPoint.x) == (edge.source() == node)) {
					profile.insert(Math.min(absoluteSourcePoint.x, absoluteTargetPoint.x), Math.max(absoluteSourcePoint.x, absoluteTargetPoint.getX()), Math.min(absoluteSourcePoint.y, absoluteTargetPoint.y) + distance);
				}
				edgeCell = edgeCell.next();
			} while (!cancelled);
		}
	}

	/**
	 * Merges the route of every edge in the layer into profile as a piecewise linear curve ordered
	 * by increasing x. Kind 4 edges use their end points and their bends, the bends shifted
	 * through map, all raised by the label offset plus offset; other edges use only their bends,
	 * raised by the label offset alone, and need at least two of them.
	 */
	void buildBendPaths(final AbstractGraphLayout graph, final SegmentProfile profile, final Layer layerEntry, final LayoutDataStore layoutDataProvider, final double offset, final Map map) {
		final boolean cancelled = LayoutUtil.cancelled;
		edgeLoop:
		for (final Edge edge : (Iterable<Edge>)layerEntry.getEdges()) {
			final LayoutDataProvider edgeData = layoutDataProvider.getEdgeData(edge);
			final EdgeBends edgeBends = graph.getEdgeLayout(edge);
			final int bendCount = edgeBends.getBendCount();
			if (edgeData.getKind() == 4) {
				double shiftX = 0.0;
				double shiftY = 0.0;
				// Bends are moved by the difference between the mapped node's current bounds and
				// its stored offset. Example: bounds x 120 and start offset 100 move every bend 20 to
				// the right. The end points are not moved.
				if (map.containsKey(edge)) {
					final Node2 node = (Node2)map.get(edge);
					final PathSpec pathSpec = (PathSpec)layoutDataProvider.getNodeData(node);
					final NodeLayout nodeBounds = graph.getNodeBounds(node);
					shiftX = nodeBounds.getX() - pathSpec.startOffset;
					shiftY = nodeBounds.getY() - pathSpec.endOffset;
				}
				final ArrayList points = new ArrayList(bendCount + 2);
				final Point2D2 absoluteSourcePoint = graph.getAbsoluteSourcePoint(edge);
				final Point2D2 absoluteTargetPoint = graph.getAbsoluteTargetPoint(edge);
				final double sourceX = absoluteSourcePoint.getX();
				final double targetX = absoluteTargetPoint.getX();
				final double[] offsets = new double[2];
				// Without a handler offsets stays zero, so only offset lifts the points.
				if (this.edgeRouteHandler != null) {
					this.edgeRouteHandler.computeOffsets(graph, edge, (byte)0, offsets, true, sourceX < targetX, layoutDataProvider);
				}
				// Only the second slot of offsets is used here.
				final double labelOffset = offsets[1];
				forward: {
					// Points are collected from the left end to the right end: source first when
					// it lies left of the target, otherwise target first with the bends walked
					// backwards. Equal x takes the backward order.
					if (sourceX < targetX) {
						points.add(new Point2D2(absoluteSourcePoint.getX(), absoluteSourcePoint.getY() + labelOffset + offset));
						int i = 0;
						while (true) {
							bends: {
								if (i < bendCount) {
									final Point2D2 bend = edgeBends.getBend(i);
									points.add(new Point2D2(shiftX + bend.getX(), shiftY + bend.getY() + labelOffset + offset));
									i++;
									if (cancelled) {
										break bends;
									}
									if (!cancelled) {
										continue;
									}
								}
								points.add(new Point2D2(absoluteTargetPoint.getX(), absoluteTargetPoint.getY() + labelOffset + offset));
							}
							if (cancelled) {
								break;
							}
							break forward;
						}
					}
					points.add(new Point2D2(absoluteTargetPoint.getX(), absoluteTargetPoint.getY() + labelOffset + offset));
					int j = bendCount - 1;
					while (true) {
						if (j >= 0) {
							final Point2D2 bend = edgeBends.getBend(j);
							points.add(new Point2D2(shiftX + bend.getX(), shiftY + bend.getY() + labelOffset + offset));
							j--;
							if (cancelled) {
								break;
							}
							if (!cancelled) {
								continue;
							}
						}
						points.add(new Point2D2(absoluteSourcePoint.getX(), absoluteSourcePoint.getY() + labelOffset + offset));
						break;
					}
				}
				// The list holds at least the two end points, so buildSegmentCurve returns a
				// profile here and not null.
				profile.merge(this.buildSegmentCurve(points));
				if (!cancelled) {
					continue;
				}
			}
			// With fewer than two bends the list would hold at most one point and give no segment,
			// so such an edge adds nothing.
			if (bendCount < 2) {
				continue;
			}
			// Here the order comes from the x of the first and last bend rather than from the end
			// points.
			final ArrayList points = new ArrayList(bendCount);
			final double firstX = edgeBends.getBend(0).getX();
			final double lastX = edgeBends.getBend(bendCount - 1).getX();
			final double[] offsets = new double[2];
			if (this.edgeRouteHandler != null) {
				this.edgeRouteHandler.computeOffsets(graph, edge, (byte)0, offsets, true, firstX < lastX, layoutDataProvider);
			}
			final double labelOffset = offsets[1];
			bendPoints: {
				if (firstX < lastX) {
					int k = 0;
					do {
						if (k >= bendCount) {
							break bendPoints;
						}
						final Point2D2 bend = edgeBends.getBend(k);
						points.add(new Point2D2(bend.getX(), bend.getY() + labelOffset));
						k++;
						if (cancelled) {
							continue edgeLoop;
						}
					} while (!cancelled);
				}
				int m = bendCount - 1;
				while (m >= 0) {
					final Point2D2 bend = edgeBends.getBend(m);
					points.add(new Point2D2(bend.getX(), bend.getY() + labelOffset));
					m--;
					if (cancelled) {
						continue edgeLoop;
					}
					if (cancelled) {
						break;
					}
				}
			}
			// bendCount is at least two here, so the list is never empty.
			profile.merge(this.buildSegmentCurve(points));
			if (cancelled) {
				break;
			}
		}
	}

	// Turns consecutive points into a piecewise linear profile; vertical steps are skipped.
	private SegmentProfile buildSegmentCurve(final List list) {
		// Returns null for an empty list; a single point gives a profile with no segments.
		final boolean cancelled = LayoutUtil.cancelled;
		if (list.isEmpty()) {
			return null;
		}
		// Both profiles start from -Double.MAX_VALUE as their base; segment is refilled for each
		// pair of points and reset after merging so the same object is reused.
		final SegmentProfile result = new SegmentProfile(-1.7976931348623157E308);
		final SegmentProfile segment = new SegmentProfile(-1.7976931348623157E308);
		Point2D2 previous = null;
		for (final Point2D2 point : (List<Point2D2>)list) {
			if (previous != null) {
				final double min = Math.min(previous.getX(), point.getX());
				final double max = Math.max(previous.getX(), point.getX());
				if (min != max) {
					// Each segment starts at the y of its left point and its slope is rise over
					// run. Example: points (30, 70) then (10, 50) give min 10, max 30, startY 50,
					// endY 70 and slope 20 / 20 = 1; the opposite order gives the same segment.
					final double startY = (previous.getX() < point.getX()) ? previous.getY() : point.getY();
					final double endY = (previous.getX() < point.getX()) ? point.getY() : previous.getY();
					segment.set(min, max, startY, (endY == startY) ? 0.0 : ((endY - startY) / (max - min)));
					result.merge(segment);
					segment.reset(-1.7976931348623157E308, Double.MAX_VALUE, -1.7976931348623157E308);
				}
			}
			previous = point;
			if (cancelled) {
				break;
			}
		}
		return result;
	}

	/**
	 * Walks each layer whose type is not 1, node by node, and handles a same-layer edge from the
	 * node whose other end was already passed. A qualifying edge is counted; then in and out
	 * degrees are summed over the nodes in its span, plus same-layer edges from those nodes that
	 * leave the span, and if the sums differ and edgeFilter rejects the edge it is flagged when
	 * inbound is the smaller. After the last layer the count is returned.
	 */
	public int countSwappedEdges(final AbstractGraphLayout layout, final LayerList list, final LayoutDataStore layoutDataProvider, final RouteCallback routeCallback) {
		final boolean cancelled = LayoutUtil.cancelled;
		int swapped = 0;
		// cells holds the node cells of the current layer in visiting order, so cells.size() is
		// the number of nodes before the current one; cells.get(position) reads it back by stored
		// position, which must match that order.
		final List cells = new ArrayList(120);
		int layerIndex = 0;
		layerLoop:
		while (true) {
			int value = layerIndex;
			retry:
			while (true) {
				int limit = list.size();
				int type;
				edgeRetry:
				while (value < limit) {
					final Layer layer = list.getNode(layerIndex);
					type = layer.getType();
					if (cancelled) {
						return type;
					}
					if (type != 1) {
						// Cleared per layer, so positions are compared only within one layer.
						cells.clear();
						PointCursor nodeCell = layer.getNodes().firstCell();
						do {
							if (nodeCell == null) {
								break;
							}
							final Node2 node = (Node2)nodeCell.getValue();
							final NodeData nodeData = layoutDataProvider.getNodeData(node);
							value = nodeData.getSameLayerEdgeCount();
							if (cancelled) {
								continue retry;
							}
							if (value > 0) {
								PointCursor edgeCell = nodeData.firstSameLayerEdge();
								do {
									if (edgeCell == null) {
										break;
									}
									final Edge edge = (Edge)edgeCell.getValue();
									final LayoutDataProvider edgeData = layoutDataProvider.getEdgeData(edge);
									value = edgeData.getKind();
									limit = 4;
									if (cancelled) {
										continue edgeRetry;
									}
									// Kind 4 edges and edges with a node route at either end are
									// left alone.
									if (value != limit && this.edgeRouteHandler.getNodeRoute(edge.source()) == null && this.edgeRouteHandler.getNodeRoute(edge.target()) == null) {
										final Node2 opposite = edge.opposite(node);
										final NodeData oppositeData = layoutDataProvider.getNodeData(opposite);
										// The opposite node must have type 0, 12, 13 or 15.
										if (oppositeData.getType() == 0 || oppositeData.getType() == 12 || oppositeData.getType() == 13 || oppositeData.getType() == 15) {
											final int position = layoutDataProvider.getNodeData(opposite).getPosition();
											// position < cells.size() means the opposite node was
											// passed earlier in this layer, so each edge is
											// handled once, from its right end. Each end also
											// needs a constraint that is absent, fixed, left or
											// right.
											if (position < cells.size() && (edgeData.getSourcePortConstraint() == null || edgeData.getSourcePortConstraint().isFixed() || edgeData.getSourcePortConstraint().isRight() || edgeData.getSourcePortConstraint().isLeft()) && (edgeData.getTargetPortConstraint() == null || edgeData.getTargetPortConstraint().isFixed() || edgeData.getTargetPortConstraint().isRight() || edgeData.getTargetPortConstraint().isLeft())) {
												// Counted before the degree check, so the result
												// includes edges whose flag ends up unchanged.
												++swapped;
												final PointCursor startCell = (PointCursor)cells.get(position);
												PointCursor cell = startCell;
												PointCursor endCell = nodeCell;
												// The scanned range runs from the left end to the
												// current node. The left end is included only when
												// its port constraint is on its left side, and the
												// current node only when its own is on its right side.
												// A null constraint excludes that end.
												sides: {
													if (edge.source() == opposite) {
														if (edgeData.getSourcePortConstraint() == null || !edgeData.getSourcePortConstraint().isLeft()) {
															cell = startCell.next();
														}
														if (edgeData.getTargetPortConstraint() == null || !edgeData.getTargetPortConstraint().isRight()) {
															break sides;
														}
														endCell = endCell.next();
														if (!cancelled) {
															break sides;
														}
													}
													if (edgeData.getTargetPortConstraint() == null || !edgeData.getTargetPortConstraint().isLeft()) {
														cell = startCell.next();
													}
													if (edgeData.getSourcePortConstraint() != null && edgeData.getSourcePortConstraint().isRight()) {
														endCell = endCell.next();
													}
												}
												// inCount and outCount sum the in and out degrees of
												// the nodes in the scanned range.
												int inCount = 0;
												int outCount = 0;
												int left;
												int right;
												count:
												while (true) {
													if (cell != endCell) {
														final Node2 between = (Node2)cell.getValue();
														inCount += between.inDegree();
														outCount += between.outDegree();
														final NodeData betweenData = layoutDataProvider.getNodeData(between);
														left = betweenData.getSameLayerEdgeCount();
														if (!cancelled) {
															if (left > 0) {
																PointCursor otherCell = betweenData.firstSameLayerEdge();
																do {
																	if (otherCell == null) {
																		break;
																	}
																	final Edge other = (Edge)otherCell.getValue();
																	final int otherPosition = layoutDataProvider.getNodeData(other.opposite(between)).getPosition();
																	left = otherPosition;
																	right = position;
																	if (cancelled) {
																		break count;
																	}
																	// A same-layer edge of a node in the range adds one
																	// more count when its far end's position is below
																	// position or above cells.size(): in for a mirrored
																	// edge, out otherwise. Far ends inside the span, and
																	// the current node at cells.size(), add nothing.
																	if (left < right || otherPosition > cells.size()) {
																		if (layoutDataProvider.getEdgeData(other).isMirrored()) {
																			++inCount;
																			if (cancelled) {
																				++outCount;
																			}
																		}
																		else {
																			++outCount;
																		}
																	}
																	otherCell = otherCell.next();
																} while (!cancelled);
															}
															cell = cell.next();
															if (!cancelled) {
																continue;
															}
															left = inCount;
														}
													}
													else {
														left = inCount;
													}
													right = outCount;
													break;
												}
												// Example: in 3 and out 1 differ, so if the filter
												// rejects the edge it gets flagged = 3 < 1, which is
												// false. Equal sums leave the flag untouched.
												if (left != right) {
													// The filter is asked about the associated edge when
													// there is one, else about the edge itself.
													final Edge checkedEdge = (edgeData.getAssociatedEdge() != null) ? edgeData.getAssociatedEdge() : edge;
													if (!this.edgeFilter.accepts(checkedEdge)) {
														edgeData.setFlagged(inCount < outCount);
													}
												}
											}
										}
									}
									edgeCell = edgeCell.next();
								} while (!cancelled);
							}
							cells.add(nodeCell);
							nodeCell = nodeCell.next();
						} while (!cancelled);
					}
					++layerIndex;
					if (!cancelled) {
						continue layerLoop;
					}
					break;
				}
				type = swapped;
				return type;
			}
		}
	}

	/**
	 * Creates one spec per same-layer edge whose mirrored flag equals reversed, from the pass over
	 * its source node; kind 4 edges get none. For reversed edges the lower bound over both ends
	 * becomes spec.maxWeight; otherwise the upper bound becomes spec.weight.
	 */
	public void createEdgeSegments(final AbstractGraphLayout graph, final EdgeLayoutBuilder edgeLayoutBuilder, final Layer layerEntry, final LayoutDataStore layoutDataProvider, final boolean reversed, final double offset) {
		final boolean cancelled = LayoutUtil.cancelled;
		PointCursor pointCursor = layerEntry.getNodes().firstCell();
		while (pointCursor != null) {
			Node2 node = (Node2)pointCursor.getValue();
			nodeLoop:
			while (true) {
				final Node2 current = node;
				final NodeData nodeData = layoutDataProvider.getNodeData(current);
				if (nodeData.getSameLayerEdgeCount() <= 0) {
					break;
				}
				PointCursor edgeCell = nodeData.firstSameLayerEdge();
				do {
					if (edgeCell == null) {
						break;
					}
					final Edge edge = (Edge)edgeCell.getValue();
					// node is reused to hold the source; only edges whose source is the current
					// node pass the check below, so each same-layer edge is handled from one end
					// only.
					node = edge.source();
					if (cancelled) {
						continue nodeLoop;
					}
					if (node == current && reversed == this.isEdgeReversed(layoutDataProvider, edge)) {
						// Bounds start at the extremes so the first real value wins the min or
						// max; a bound that no branch sets keeps its extreme value.
						double lowerOffset = Double.MAX_VALUE;
						double upperOffset = -1.7976931348623157E308;
						final LayoutDataProvider edgeData = layoutDataProvider.getEdgeData(edge);
						if (edgeData.getKind() != 4) {
							final FixableFlag sourceConstraint = edgeData.getSourcePortConstraint();
							Point2D2 sourcePoint;
							sourceSide: {
								// With a constraint on side 4 or 8 the first bend, not the node
								// port, gives the height.
								if (sourceConstraint != null && (sourceConstraint.getSide() == 4 || sourceConstraint.getSide() == 8)) {
									sourcePoint = graph.getEdgeLayout(edge).getBend(0);
									if (reversed) {
										lowerOffset = sourcePoint.y + offset;
										if (!cancelled) {
											break sourceSide;
										}
									}
									upperOffset = sourcePoint.y + offset;
									if (!cancelled) {
										break sourceSide;
									}
								}
								sourcePoint = graph.getAbsoluteSourcePoint(edge);
								final NodeData sourceData = layoutDataProvider.getNodeData(edge.source());
								if (reversed) {
									if (!isPlainNode(sourceData)) {
										break sourceSide;
									}
									// Example: port y 100, offset 5, port offset 10 and geometry
									// lower offset 8 give a lower bound of 87. Only nodes of type
									// 0 or 5 contribute; others leave the bound at its start
									// value.
									lowerOffset = sourcePoint.y + offset - this.getPortOffset(layoutDataProvider, edge, true) - toGeometry(sourceData).lowerOffset;
									if (!cancelled) {
										break sourceSide;
									}
								}
								if (isPlainNode(sourceData)) {
									// The upper bound adds the port offset and the geometry upper
									// offset to the port y, without offset.
									upperOffset = sourcePoint.y + this.getPortOffset(layoutDataProvider, edge, true) + toGeometry(sourceData).upperOffset;
								}
							}
							final FixableFlag targetConstraint = edgeData.getTargetPortConstraint();
							Point2D2 targetPoint;
							targetSide: {
								// Same rules at the target end, using the last bend; the target
								// value is combined with the source value by min or max.
								if (targetConstraint != null && (targetConstraint.getSide() == 4 || targetConstraint.getSide() == 8)) {
									final EdgeBends edgeBends = graph.getEdgeLayout(edge);
									targetPoint = edgeBends.getBend(edgeBends.getBendCount() - 1);
									if (reversed) {
										lowerOffset = Math.min(lowerOffset, targetPoint.y + offset);
										if (!cancelled) {
											break targetSide;
										}
									}
									upperOffset = Math.max(upperOffset, targetPoint.y + offset);
									if (!cancelled) {
										break targetSide;
									}
								}
								targetPoint = graph.getAbsoluteTargetPoint(edge);
								final NodeData targetData = layoutDataProvider.getNodeData(edge.target());
								if (reversed) {
									if (!isPlainNode(targetData)) {
										break targetSide;
									}
									lowerOffset = Math.min(lowerOffset, targetPoint.y + offset - this.getPortOffset(layoutDataProvider, edge, false) - toGeometry(targetData).lowerOffset);
									if (!cancelled) {
										break targetSide;
									}
								}
								if (isPlainNode(targetData)) {
									upperOffset = Math.max(upperOffset, targetPoint.y + this.getPortOffset(layoutDataProvider, edge, false) + toGeometry(targetData).upperOffset);
								}
							}
							final double bendOffset = this.getBendOffset(graph, layoutDataProvider, edge);
							final double[] offsets = new double[2];
							// Called without a null check, so this method needs edgeRouteHandler;
							// the direction flag compares the x of the two chosen points.
							this.edgeRouteHandler.computeOffsets(graph, edge, (byte)0, offsets, true, sourcePoint.x < targetPoint.x, layoutDataProvider);
							// bendOffset is passed for both ends, and both end flags are
							// !reversed.
							final EdgeLayoutSpec spec = edgeLayoutBuilder.createSpec(edge, this.getEdgeThickness(edge, layoutDataProvider), bendOffset, bendOffset, offsets[0], offsets[1], sourcePoint.x, !reversed, targetPoint.x, !reversed, !this.usesSharedSpacing(layoutDataProvider, edge), LayoutUtil.sizeOf(layoutDataProvider.getEdgeData(edge)));
							if (reversed) {
								spec.maxWeight = lowerOffset;
								if (cancelled) {
									spec.weight = upperOffset;
								}
							}
							else {
								spec.weight = upperOffset;
							}
						}
					}
					edgeCell = edgeCell.next();
				} while (!cancelled);
				break;
			}
			pointCursor = pointCursor.next();
			if (cancelled) {
				return;
			}
		}
	}

	/**
	 * The cast needs the data to be a GeometryNodeData; each caller reaches it only after
	 * isPlainNode passed.
	 */
	private static AbstractEdgeGeometry toGeometry(final NodeData nodeData) {
		return ((GeometryNodeData)nodeData).getGeometry();
	}

	/**
	 * True for node types 0 and 5.
	 */
	private static final boolean isPlainNode(final NodeData nodeData) {
		return nodeData.getType() == 0 || nodeData.getType() == 5;
	}

	// Minimum length of the segment at the source or target end of the edge.
	private final double getPortOffset(final LayoutDataStore layoutDataProvider, final Edge edge, final boolean atSource) {
		final LayoutDataProvider edgeData = layoutDataProvider.getEdgeData(edge);
		final EdgeStyle style = edgeData.getEdgeStyle();
		if (style != null) {
			// With a style, a backward edge swaps first and last segment lengths, so its source
			// end gets the last segment length.
			if (atSource) {
				return edgeData.isBackward() ? style.getMinLastSegmentLength() : style.getMinFirstSegmentLength();
			}
			return edgeData.isBackward() ? style.getMinFirstSegmentLength() : style.getMinLastSegmentLength();
		}
		if (atSource) {
			return edgeData.isBackward() ? LARGE_OFFSET : SMALL_OFFSET;
		}
		return edgeData.isBackward() ? SMALL_OFFSET : LARGE_OFFSET;
	}

	/**
	 * Reads the extent stored for the whole graph under LayoutUtil.EXTENT_KEY; null when no such
	 * provider is registered.
	 */
	private Bounds getGridExtent(final Graph graph) {
		final NodeMap provider = graph.getDataProvider(LayoutUtil.EXTENT_KEY);
		if (provider == null) {
			return null;
		}
		return (Bounds)provider.get(graph);
	}

	/**
	 * Gap kept beside a bend: the style's minimum distance, or minimumDistance without a style,
	 * plus half the extent height when either end node has type 15 and an extent exists. Example:
	 * extent height 20, no style, minimumDistance 10 give 20. The layout is cast to Graph, so it
	 * must be one.
	 */
	protected double getBendOffset(final AbstractGraphLayout graph, final LayoutDataStore layoutDataProvider, final Edge edge) {
		double offset = 0.0;
		final Bounds extent = this.getGridExtent((Graph)graph);
		if (extent != null) {
			final byte sourceType = layoutDataProvider.getNodeData(edge.source()).getType();
			final byte targetType = layoutDataProvider.getNodeData(edge.target()).getType();
			if (sourceType == 15 || targetType == 15) {
				offset = extent.height * 0.5;
			}
		}
		final EdgeStyle style = layoutDataProvider.getEdgeData(edge).getEdgeStyle();
		return offset + (style != null ? style.getMinDistance() : this.minimumDistance);
	}

	/**
	 * Routes edges joining firstNode and secondNode as vertical runs: the first loop clears each
	 * edge's bends and registers a spec with a fresh builder, arrange() places them, and the
	 * second loop writes bends at each spec's spacing. Returns a box whose y range covers all
	 * shifted port heights and whose x range covers the placed runs with their margins, at least
	 * width wide; an empty list gives null.
	 */
	public Rectangle2D.Double routeEdgesBetween(final AbstractGraphLayout graph, final LayoutDataStore layoutDataProvider, final Node2 firstNode, final Node2 secondNode, final List edges, final double minDistance) {
		final boolean cancelled = LayoutUtil.cancelled;
		if (edges.size() > 0) {
			final NodeLayout firstBounds = graph.getNodeBounds(firstNode);
			final NodeLayout secondBounds = graph.getNodeBounds(secondNode);
			final EdgeLayoutBuilder builder = new EdgeLayoutBuilder(this.grid);
			double width = 0.0;
			builder.setBaseOffset(0.0);
			builder.setCompact(true);
			builder.setStartCoordinate(Double.NaN);
			// Start at the extremes so the first edge sets them.
			double minY = Double.MAX_VALUE;
			double maxY = -1.7976931348623157E308;
			int i = 0;
			while (true) {
				if (i < edges.size()) {
					final Edge edge = (Edge)edges.get(i);
					final EdgeBends edgeBends = graph.getEdgeLayout(edge);
					edgeBends.clearBends();
					final double bendOffset = this.getBendOffset(graph, layoutDataProvider, edge);
					if (cancelled) {
						break;
					}
					// Port offsets are taken for the end at firstNode and the end at secondNode,
					// whatever the edge direction.
					final double firstPortOffset = edge.source() == firstNode ? this.getPortOffset(layoutDataProvider, edge, true) : this.getPortOffset(layoutDataProvider, edge, false);
					final double secondPortOffset = edge.source() == firstNode ? this.getPortOffset(layoutDataProvider, edge, false) : this.getPortOffset(layoutDataProvider, edge, true);
					final double thickness = this.getEdgeThickness(edge, layoutDataProvider);
					final double[] offsets = new double[2];
					Bounds extent = new Bounds(0.0, 0.0);
					final double[] offsets2 = new double[2];
					Bounds extent2 = new Bounds(0.0, 0.0);
					placed: {
						if (edge.source() == firstNode) {
							if (this.edgeRouteHandler != null) {
								extent = this.edgeRouteHandler.computeExtent(graph, edge, (byte)0, offsets, true, true, (byte)2, layoutDataProvider);
								extent2 = this.edgeRouteHandler.computeExtent(graph, edge, (byte)0, offsets2, true, true, (byte)1, layoutDataProvider);
							}
							// Absolute port height: node top plus half its height plus the port's
							// relative y. Example: bounds y 100, height 40 and relative source y 5
							// give y1 = 125.
							final double y1 = firstBounds.getY() + firstBounds.getHeight() * 0.5 + edgeBends.getSourcePoint().y;
							final double y2 = secondBounds.getY() + secondBounds.getHeight() * 0.5 + edgeBends.getTargetPoint().y;
							double shift1;
							double shift2;
							// Example with y1 125, y2 115, offsets [4, 6] and offsets2 [3, 2]:
							// shift1 = max(6, 2 − 10) = 6 and shift2 = −max(3, 4 − 10) = −3, so
							// the ends sit at 131 and 112 and widen minY and maxY.
							if (y1 >= y2) {
								shift1 = Math.max(offsets[1], offsets2[1] - y1 + y2);
								shift2 = -Math.max(offsets2[0], offsets[0] - y1 + y2);
								if (cancelled) {
									shift1 = -Math.max(offsets[0], offsets2[0] - y2 + y1);
									shift2 = Math.max(offsets2[1], offsets[1] - y2 + y1);
								}
							}
							else {
								shift1 = -Math.max(offsets[0], offsets2[0] - y2 + y1);
								shift2 = Math.max(offsets2[1], offsets[1] - y2 + y1);
							}
							minY = Math.min(minY, Math.min(y1 + shift1, y2 + shift2));
							maxY = Math.max(maxY, Math.max(y1 + shift1, y2 + shift2));
							final LayoutDataProvider edgeData = layoutDataProvider.getEdgeData(edge);
							final EdgeStyle style = edgeData.getEdgeStyle();
							final double size = normalizedSize(edgeData);
							// Edges that do not share spacing reserve the bevel size, snapped up
							// to the grid, on both margins.
							final double gridOffset = !this.usesSharedSpacing(layoutDataProvider, edge) ? this.grid.snapUp(size) : 0.0;
							final EdgeLayoutSpec spec = builder.createSimpleSpec(edge, thickness, Math.max(bendOffset, extent.width) + gridOffset, Math.max(bendOffset, extent2.width) + gridOffset, y1 + shift1, true, y2 + shift2, false, false, 0.0);
							spec.weight = firstPortOffset;
							spec.shift = 0.0;
							if (style == null) {
								break placed;
							}
							// The box must be wide enough for the style's minimum length left
							// after the vertical gap, and for both port offsets. Example: minimum
							// length 30, gap 10, port offsets 10 and 15 give 20.
							width = Math.max(width, Math.max(Math.max(style.getMinLength() - Math.abs(y1 - y2), firstPortOffset), secondPortOffset));
							if (!cancelled) {
								break placed;
							}
						}
						// Edges running from secondNode to firstNode: y1 comes from the target
						// point, and the two extents go to createSimpleSpec in swapped order.
						if (this.edgeRouteHandler != null) {
							extent = this.edgeRouteHandler.computeExtent(graph, edge, (byte)0, offsets, true, false, (byte)2, layoutDataProvider);
							extent2 = this.edgeRouteHandler.computeExtent(graph, edge, (byte)0, offsets2, true, false, (byte)1, layoutDataProvider);
						}
						final double y1 = firstBounds.getY() + firstBounds.getHeight() * 0.5 + edgeBends.getTargetPoint().y;
						final double y2 = secondBounds.getY() + secondBounds.getHeight() * 0.5 + edgeBends.getSourcePoint().y;
						double shift2;
						double shift1;
						if (y2 < y1) {
							shift2 = -Math.max(offsets[0], offsets2[0] - y1 + y2);
							shift1 = Math.max(offsets2[1], offsets[1] - y1 + y2);
							if (cancelled) {
								shift2 = Math.max(offsets[1], offsets2[1] - y2 + y1);
								shift1 = -Math.max(offsets2[0], offsets[0] - y2 + y1);
							}
						}
						else {
							shift2 = Math.max(offsets[1], offsets2[1] - y2 + y1);
							shift1 = -Math.max(offsets2[0], offsets[0] - y2 + y1);
						}
						minY = Math.min(minY, Math.min(y2 + shift2, y1 + shift1));
						maxY = Math.max(maxY, Math.max(y2 + shift2, y1 + shift1));
						final LayoutDataProvider edgeData = layoutDataProvider.getEdgeData(edge);
						final EdgeStyle style = edgeData.getEdgeStyle();
						final double size = normalizedSize(edgeData);
						final double gridOffset = !this.usesSharedSpacing(layoutDataProvider, edge) ? this.grid.snapUp(size) : 0.0;
						final EdgeLayoutSpec spec = builder.createSimpleSpec(edge, thickness, Math.max(bendOffset, extent2.width) + gridOffset, Math.max(bendOffset, extent.width) + gridOffset, y1 + shift1, true, y2 + shift2, false, false, 0.0);
						spec.weight = firstPortOffset;
						spec.shift = 0.0;
						if (style != null) {
							width = Math.max(width, Math.max(Math.max(style.getMinLength() - Math.abs(y2 - y1), firstPortOffset), secondPortOffset));
						}
					}
					i++;
					if (!cancelled) {
						continue;
					}
				}
				// arrange runs once after all specs exist; the spacing each spec receives is read
				// in the next loop.
				builder.arrange();
				break;
			}
			double left = Double.MAX_VALUE;
			double right = -1.7976931348623157E308;
			int j = 0;
			while (true) {
				scan: {
					if (j < edges.size()) {
						final Edge edge = (Edge)edges.get(j);
						final EdgeBends edgeBends = graph.getEdgeLayout(edge);
						final EdgeLayoutSpec spec = builder.getSpec(edge);
						if (cancelled) {
							break;
						}
						bends: {
							// Without a spec or with NaN spacing the edge keeps the empty bend
							// list left by the first loop and does not widen left or right.
							if (spec != null && !Double.isNaN(spec.spacing)) {
								final Point2D2 sourcePoint = edgeBends.getSourcePoint();
								final Point2D2 targetPoint = edgeBends.getTargetPoint();
								double sourceY;
								double targetY;
								if (edge.source() == firstNode) {
									sourceY = firstBounds.getY() + firstBounds.getHeight() * 0.5 + sourcePoint.y;
									targetY = secondBounds.getY() + secondBounds.getHeight() * 0.5 + targetPoint.y;
									if (cancelled) {
										sourceY = secondBounds.getY() + secondBounds.getHeight() * 0.5 + sourcePoint.y;
										targetY = firstBounds.getY() + firstBounds.getHeight() * 0.5 + targetPoint.y;
									}
								}
								else {
									sourceY = secondBounds.getY() + secondBounds.getHeight() * 0.5 + sourcePoint.y;
									targetY = firstBounds.getY() + firstBounds.getHeight() * 0.5 + targetPoint.y;
								}
								// An edge with level ends and no labels stays straight, with no
								// bends and no effect on left or right.
								if (sourceY == targetY && !this.hasLabels(edge, graph)) {
									break scan;
								}
								final double firstPortOffset = edge.source() == firstNode ? this.getPortOffset(layoutDataProvider, edge, true) : this.getPortOffset(layoutDataProvider, edge, false);
								final double secondPortOffset = edge.source() == firstNode ? this.getPortOffset(layoutDataProvider, edge, false) : this.getPortOffset(layoutDataProvider, edge, true);
								// Example: spacing 50, minOffset 5, port offset 10 and minDistance
								// 8 give left 50 − 10 = 40; maxOffset 6 and port offset 15 give
								// right 65.
								left = Math.min(left, spec.spacing - Math.max(spec.minOffset, Math.max(firstPortOffset, minDistance)));
								right = Math.max(right, spec.spacing + Math.max(spec.maxOffset, Math.max(secondPortOffset, minDistance)));
								final double x = spec.spacing;
								// Shared spacing gives two bends at x = spacing, a plain vertical
								// run between the two port heights.
								if (this.usesSharedSpacing(layoutDataProvider, edge)) {
									edgeBends.addCoordinates(x, sourceY);
									edgeBends.addCoordinates(x, targetY);
									if (!cancelled) {
										break bends;
									}
								}
								if (edge.source() == firstNode) {
									final LayoutDataProvider edgeData = layoutDataProvider.getEdgeData(edge);
									// Bevel size is the edge size over √2, snapped up to the grid.
									final double bend = this.grid.snapUp(normalizedSize(edgeData));
									if (spec.getSide() == 2) {
										// When the vertical gap is at most twice the bevel, one
										// diagonal crosses x = spacing. Example: spacing 50,
										// sourceY 100, targetY 110, bevel 8: gap 10 ≤ 16 gives
										// bends (45, 100) and (55, 110). A larger gap gets four
										// bends that cut each corner by the bevel.
										if (targetY - sourceY <= 2.0 * bend) {
											edgeBends.addCoordinates(spec.spacing - (targetY - sourceY) * 0.5, sourceY);
											edgeBends.addCoordinates(spec.spacing + (targetY - sourceY) * 0.5, targetY);
											if (!cancelled) {
												break bends;
											}
										}
										edgeBends.addCoordinates(spec.spacing - bend, sourceY);
										edgeBends.addCoordinates(spec.spacing, sourceY + bend);
										edgeBends.addCoordinates(spec.spacing, targetY - bend);
										edgeBends.addCoordinates(spec.spacing + bend, targetY);
										if (!cancelled) {
											break bends;
										}
									}
									if (sourceY - targetY <= 2.0 * bend) {
										edgeBends.addCoordinates(spec.spacing - (sourceY - targetY) * 0.5, sourceY);
										edgeBends.addCoordinates(spec.spacing + (sourceY - targetY) * 0.5, targetY);
										if (!cancelled) {
											break bends;
										}
									}
									edgeBends.addCoordinates(spec.spacing - bend, sourceY);
									edgeBends.addCoordinates(spec.spacing, sourceY - bend);
									edgeBends.addCoordinates(spec.spacing, targetY + bend);
									edgeBends.addCoordinates(spec.spacing + bend, targetY);
									if (!cancelled) {
										break bends;
									}
								}
								// Edges starting at secondNode use the same shapes mirrored in x,
								// entering from the other side of spacing.
								final LayoutDataProvider edgeData = layoutDataProvider.getEdgeData(edge);
								final double bend = this.grid.snapUp(normalizedSize(edgeData));
								if (2 != spec.getSide()) {
									if (targetY - sourceY <= 2.0 * bend) {
										edgeBends.addCoordinates(spec.spacing + (targetY - sourceY) * 0.5, sourceY);
										edgeBends.addCoordinates(spec.spacing - (targetY - sourceY) * 0.5, targetY);
										if (!cancelled) {
											break bends;
										}
									}
									edgeBends.addCoordinates(spec.spacing + bend, sourceY);
									edgeBends.addCoordinates(spec.spacing, sourceY + bend);
									edgeBends.addCoordinates(spec.spacing, targetY - bend);
									edgeBends.addCoordinates(spec.spacing - bend, targetY);
									if (!cancelled) {
										break bends;
									}
								}
								if (sourceY - targetY <= 2.0 * bend) {
									edgeBends.addCoordinates(spec.spacing + (sourceY - targetY) * 0.5, sourceY);
									edgeBends.addCoordinates(spec.spacing - (sourceY - targetY) * 0.5, targetY);
									if (!cancelled) {
										break bends;
									}
								}
								edgeBends.addCoordinates(spec.spacing + bend, sourceY);
								edgeBends.addCoordinates(spec.spacing, sourceY - bend);
								edgeBends.addCoordinates(spec.spacing, targetY + bend);
								edgeBends.addCoordinates(spec.spacing - bend, targetY);
							}
						}
						j++;
						if (!cancelled) {
							continue;
						}
					}
				}
				// Example with grid spacing 10: left 43 and right 67 snap to 40 and 70; 30 is not
				// a multiple of 20, so left moves to 30, giving width 40.
				if (this.grid.isGridEnabled()) {
					final double spacing = this.grid.getGridSpacing();
					left = this.grid.snapDown(left);
					right = this.grid.snapUp(right);
					if ((right - left) % (2.0 * spacing) != 0.0) {
						left -= spacing;
					}
				}
				break;
			}
			// left > right means no edge reached the bend step, so the box sits at x 0 with only
			// the style width.
			if (left > right) {
				return new Rectangle2D.Double(0.0, minY, width, maxY - minY);
			}
			return new Rectangle2D.Double(left, minY, Math.max(width, right - left), maxY - minY);
		}
		return null;
	}

	/**
	 * False without a handler, or when the handler returns null or an empty array.
	 */
	private boolean hasLabels(final Edge edge, final AbstractGraphLayout graph) {
		if (this.edgeRouteHandler == null) {
			return false;
		}
		final EdgeLabel[] labels = this.edgeRouteHandler.getLabels(graph, edge);
		return labels != null && labels.length > 0;
	}

	/**
	 * Per-edge thickness when edge data exists, else defaultThickness.
	 */
	private double getEdgeThickness(final Edge edge, final LayoutDataStore layoutDataProvider) {
		if (layoutDataProvider != null && layoutDataProvider.getEdgeData(edge) != null) {
			return layoutDataProvider.getEdgeData(edge).getThickness();
		}
		return this.defaultThickness;
	}

	// True unless the edge style requests a routing style other than 0 for the edge's situation.
	private boolean usesSharedSpacing(final LayoutDataStore layoutDataProvider, final Edge edge) {
		// Special nodes take precedence: an edge touching them uses the near-special style even
		// when it is also same-layer. Without a provider, edge data or style, the answer is true.
		if (layoutDataProvider != null && layoutDataProvider.getEdgeData(edge) != null && layoutDataProvider.getEdgeData(edge).getEdgeStyle() != null) {
			final RoutingStyle routingStyle = layoutDataProvider.getEdgeData(edge).getEdgeStyle().getRoutingStyle();
			if (touchesSpecialNodes(edge, layoutDataProvider)) {
				return routingStyle.getStyleNearSpecialNodes() == 0;
			}
			if (isSameLayer(edge, layoutDataProvider)) {
				return routingStyle.getSameLayerStyle() == 0;
			}
			return routingStyle.getDefaultStyle() == 0;
		}
		return true;
	}

	/**
	 * Without an associated edge, compares the layers of the two ends. With one, compares the
	 * layers of the associated edge's ends and answers false if any of the four nodes has type 15.
	 */
	private static boolean isSameLayer(final Edge edge, final LayoutDataStore layoutDataProvider) {
		final Edge associatedEdge = layoutDataProvider.getEdgeData(edge).getAssociatedEdge();
		final NodeData sourceData = layoutDataProvider.getNodeData(edge.source());
		final NodeData targetData = layoutDataProvider.getNodeData(edge.target());
		if (associatedEdge == null) {
			return sourceData.getLayer() == targetData.getLayer();
		}
		final NodeData associatedSourceData = layoutDataProvider.getNodeData(associatedEdge.source());
		final NodeData associatedTargetData = layoutDataProvider.getNodeData(associatedEdge.target());
		return !isSpecialNode(sourceData) && !isSpecialNode(targetData) && !isSpecialNode(associatedSourceData) && !isSpecialNode(associatedTargetData) && associatedSourceData.getLayer() == associatedTargetData.getLayer();
	}

	/**
	 * Null data counts as not special, which lets callers pass the data of an absent associated
	 * edge.
	 */
	private static boolean isSpecialNode(final NodeData nodeData) {
		if (nodeData == null) {
			return false;
		}
		return nodeData.getType() == 15;
	}

	/**
	 * True when either end has type 8 or 9, or when any end of the edge or of its associated edge
	 * has type 15.
	 */
	private static boolean touchesSpecialNodes(final Edge edge, final LayoutDataStore layoutDataProvider) {
		final NodeData sourceData = layoutDataProvider.getNodeData(edge.source());
		final NodeData targetData = layoutDataProvider.getNodeData(edge.target());
		final Edge associatedEdge = layoutDataProvider.getEdgeData(edge).getAssociatedEdge();
		final NodeData associatedSourceData = associatedEdge == null ? null : layoutDataProvider.getNodeData(associatedEdge.source());
		final NodeData associatedTargetData = associatedEdge == null ? null : layoutDataProvider.getNodeData(associatedEdge.target());
		return sourceData.getType() == 8 || sourceData.getType() == 9 || targetData.getType() == 8 || targetData.getType() == 9 || isSpecialNode(sourceData) || isSpecialNode(targetData) || isSpecialNode(associatedSourceData) || isSpecialNode(associatedTargetData);
	}

	/**
	 * For each layer not of type 1, walks nodes left to right and, for nodes of type 0, 12, 13, 15
	 * or 17, looks at same-layer edges rejected by edgeFilter whose other end lies left of the
	 * node but not before lastPosition. When the constraints allow it, both are replaced: side 8
	 * at this node's end and side 4 at the other end, each keeping its strong flag.
	 */
	public void assignPortSides(final AbstractGraphLayout graph, final LayerList list, final LayoutDataStore layoutDataProvider, final RouteCallback routeCallback) {
		final boolean cancelled = LayoutUtil.cancelled;
		int layerIndex = 0;
		while (true) {
			int value = layerIndex;
			retry:
			while (true) {
				if (value < list.size()) {
					final Layer layer = list.getNode(layerIndex);
					if (layer.getType() != 1) {
						// position counts the nodes visited in this layer and is compared with the
						// stored positions of opposite nodes.
						int position = 0;
						final NodeCollection nodes = layer.getNodes();
						// lastPosition marks the latest node of type 0 or whose edges were
						// changed; edges reaching past it to the left are skipped. Example: a type
						// 0 node at position 1 sets lastPosition 1, so a later node ignores an
						// edge to position 0 but may change one to position 2.
						int lastPosition = -1;
						PointCursor nodeCell = nodes.firstCell();
						while (nodeCell != null) {
							Object cellValue = nodeCell.getValue();
							byte type;
							int changed;
							nodeLoop:
							while (true) {
								final Node2 node = (Node2)cellValue;
								final NodeData nodeData = layoutDataProvider.getNodeData(node);
								type = nodeData.getType();
								changed = 0;
								value = type;
								if (cancelled) {
									continue retry;
								}
								if (value != 0 && type != 12 && type != 13 && type != 15 && type != 17) {
									break;
								}
								PointCursor edgeCell = nodeData.firstSameLayerEdge();
								do {
									if (edgeCell == null) {
										break;
									}
									final Edge edge = (Edge)edgeCell.getValue();
									final LayoutDataProvider edgeData = layoutDataProvider.getEdgeData(edge);
									cellValue = edgeData.getAssociatedEdge();
									if (cancelled) {
										continue nodeLoop;
									}
									final Edge checkedEdge = cellValue != null ? edgeData.getAssociatedEdge() : edge;
									if (!this.edgeFilter.accepts(checkedEdge)) {
										final NodeData oppositeData = layoutDataProvider.getNodeData(edge.opposite(node));
										if (oppositeData.getPosition() < position && lastPosition <= oppositeData.getPosition()) {
											final LayoutDataProvider currentEdgeData = layoutDataProvider.getEdgeData(edge);
											final boolean atSource = edge.source() == node;
											FixableFlag nearConstraint;
											FixableFlag farConstraint;
											if (atSource) {
												nearConstraint = currentEdgeData.getSourcePortConstraint();
												farConstraint = currentEdgeData.getTargetPortConstraint();
												if (cancelled) {
													nearConstraint = currentEdgeData.getTargetPortConstraint();
													farConstraint = currentEdgeData.getSourcePortConstraint();
												}
											}
											else {
												nearConstraint = currentEdgeData.getTargetPortConstraint();
												farConstraint = currentEdgeData.getSourcePortConstraint();
											}
											// Constraints are replaced only when the near end is
											// free, fixed or on the left side and the far end is free,
											// fixed or on the right side. The strong flag of each is carried over.
											if ((nearConstraint == null || nearConstraint.isFixed() || nearConstraint.isLeft()) && (farConstraint == null || farConstraint.isFixed() || farConstraint.isRight())) {
												// The old constraints are cleared before the new
												// pair is set.
												routeCallback.clearPortConstraints(edge);
												if (atSource) {
													routeCallback.setPortConstraint(edge, true, FixableFlag.create((byte)8, nearConstraint != null && nearConstraint.isStrong()));
													routeCallback.setPortConstraint(edge, false, FixableFlag.create((byte)4, farConstraint != null && farConstraint.isStrong()));
													if (cancelled) {
														routeCallback.setPortConstraint(edge, false, FixableFlag.create((byte)8, nearConstraint != null && nearConstraint.isStrong()));
														routeCallback.setPortConstraint(edge, true, FixableFlag.create((byte)4, farConstraint != null && farConstraint.isStrong()));
													}
												}
												else {
													routeCallback.setPortConstraint(edge, false, FixableFlag.create((byte)8, nearConstraint != null && nearConstraint.isStrong()));
													routeCallback.setPortConstraint(edge, true, FixableFlag.create((byte)4, farConstraint != null && farConstraint.isStrong()));
												}
												changed = 1;
											}
										}
									}
									edgeCell = edgeCell.next();
								} while (!cancelled);
								break;
							}
							if (type == 0 || changed != 0) {
								lastPosition = position;
							}
							nodeCell = nodeCell.next();
							position++;
							if (cancelled) {
								break;
							}
						}
					}
					layerIndex++;
					if (!cancelled) {
						break;
					}
				}
				return;
			}
		}
	}

	/**
	 * For each same-layer edge whose source is in this layer and whose mirrored flag equals
	 * reversed, the edge is put back in the layout just long enough to rewrite its bends and is
	 * then removed again. Kind 4 edges get no new bends. Shared-spacing edges get a straight run
	 * at the builder's spacing; others get a bevelled route from the spec's margins and bounds,
	 * which needs a spec for the edge in edgeLayoutBuilder.
	 */
	public void adjustEdgeSegments(final AbstractGraphLayout layout, final EdgeLayoutBuilder edgeLayoutBuilder, final Layer layerEntry, final LayoutDataStore layoutDataProvider, final boolean reversed, final double offset) {
		final boolean cancelled = LayoutUtil.cancelled;
		PointCursor pointCursor = layerEntry.getNodes().firstCell();
		while (pointCursor != null) {
			Node2 node = (Node2)pointCursor.getValue();
			nodeLoop:
			while (true) {
				final Node2 current = node;
				final NodeData nodeData = layoutDataProvider.getNodeData(current);
				if (nodeData.getSameLayerEdgeCount() <= 0) {
					break;
				}
				PointCursor edgeCell = nodeData.firstSameLayerEdge();
				do {
					if (edgeCell == null) {
						break;
					}
					final Edge edge = (Edge)edgeCell.getValue();
					// node is reused for the source so each edge is handled only from its source
					// end.
					node = edge.source();
					if (cancelled) {
						continue nodeLoop;
					}
					edgeDone: {
						if (node == current && reversed == this.isEdgeReversed(layoutDataProvider, edge)) {
							// Reinserted so getEdgeLayout can edit it; the removal below leaves
							// the edge out of the layout again.
							layout.reInsertEdge(edge);
							final EdgeBends edgeBends = layout.getEdgeLayout(edge);
							final LayoutDataProvider edgeData = layoutDataProvider.getEdgeData(edge);
							if (edgeData.getKind() == 4) {
								layout.removeEdge(edge);
								if (!cancelled) {
									break edgeDone;
								}
							}
							final FixableFlag sourceConstraint = edgeData.getSourcePortConstraint();
							final boolean sourceSided = sourceConstraint != null && (sourceConstraint.getSide() == 4 || sourceConstraint.getSide() == 8);
							final FixableFlag targetConstraint = edgeData.getTargetPortConstraint();
							final boolean targetSided = targetConstraint != null && (targetConstraint.getSide() == 4 || targetConstraint.getSide() == 8);
							path: {
								if (this.usesSharedSpacing(layoutDataProvider, edge)) {
									double startX;
									if (sourceSided) {
										startX = edgeBends.getBend(0).x;
										// The first bend is moved to the source port height plus
										// offset, keeping its x, which becomes the start of the
										// run.
										edgeBends.setBend(0, startX, layout.getAbsoluteSourcePoint(edge).y + offset);
										if (cancelled) {
											startX = layout.getAbsoluteSourcePoint(edge).x;
										}
									}
									else {
										startX = layout.getAbsoluteSourcePoint(edge).x;
									}
									if (targetSided) {
										final double endX = edgeBends.getBend(edgeBends.getBendCount() - 1).x;
										// The last bend is moved to the run height at startX, then
										// two bends lead across to endX and on to the target port
										// height plus offset.
										edgeBends.setBend(edgeBends.getBendCount() - 1, startX, edgeLayoutBuilder.getSpacing(edge));
										edgeBends.addCoordinates(endX, edgeLayoutBuilder.getSpacing(edge));
										edgeBends.addCoordinates(endX, layout.getAbsoluteTargetPoint(edge).y + offset);
										if (!cancelled) {
											break path;
										}
									}
									final double endX = layout.getAbsoluteTargetPoint(edge).x;
									// Without a target side constraint the run is two bends at the
									// spacing height, at the start and end x.
									edgeBends.addCoordinates(startX, edgeLayoutBuilder.getSpacing(edge));
									edgeBends.addCoordinates(endX, edgeLayoutBuilder.getSpacing(edge));
									if (!cancelled) {
										break path;
									}
								}
								final double startX = sourceSided ? edgeBends.getBend(0).x : layout.getAbsoluteSourcePoint(edge).x;
								final double endX = targetSided ? edgeBends.getBend(edgeBends.getBendCount() - 1).x : layout.getAbsoluteTargetPoint(edge).x;
								final double bendSize = normalizedSize(layoutDataProvider.getEdgeData(edge));
								final EdgeLayoutSpec spec = edgeLayoutBuilder.getSpec(edge);
								final boolean onZeroSide = spec.getSide() == 0;
								// lowerY and upperY sit off spacing by the margin-to-bound gaps,
								// subtracted on side 0 and added otherwise. Example: spacing 200,
								// leftMargin 60 and lowerBound 50 give lowerY 190 on side 0 and
								// 210 on other sides.
								final double lowerY = onZeroSide ? (spec.spacing - (spec.leftMargin - spec.lowerBound)) : (spec.spacing + (spec.leftMargin - spec.lowerBound));
								final double upperY = onZeroSide ? (spec.spacing - (spec.upperBound - spec.rightMargin)) : (spec.spacing + (spec.upperBound - spec.rightMargin));
								edgeBends.clearBends();
								// ascending decides which of the two heights belongs to the start
								// end.
								final boolean ascending = startX < endX;
								final double startY = ascending ? lowerY : upperY;
								final double endY = ascending ? upperY : lowerY;
								startSegment: {
									if (sourceSided) {
										final double portY = layout.getAbsoluteSourcePoint(edge).y + offset;
										final boolean west = sourceConstraint.getSide() == 4;
										final double distance = Math.abs(portY - startY);
										// A port more than one bevel away from startY gets three
										// bends: one bevel out to the node's side, back at startX
										// one bevel further in y, with direction set by the spec
										// side, then at startY.
										if (distance > bendSize) {
											edgeBends.addCoordinates(west ? (startX - bendSize) : (startX + bendSize), portY);
											edgeBends.addCoordinates(startX, onZeroSide ? (portY + bendSize) : (portY - bendSize));
											edgeBends.addCoordinates(startX, startY);
											if (!cancelled) {
												break startSegment;
											}
										}
										// A closer port gets one bend whose horizontal step equals
										// the vertical distance, plus a bend at startY when
										// ascending and west disagree.
										edgeBends.addCoordinates(west ? (startX - distance) : (startX + distance), portY);
										if (ascending != west) {
											edgeBends.addCoordinates(startX, startY);
											if (cancelled) {
												edgeBends.addCoordinates(startX, startY);
											}
										}
									}
									else {
										edgeBends.addCoordinates(startX, startY);
									}
								}
								// The run itself lies at y = spacing between the two margins,
								// taken in the direction of travel.
								edgeBends.addCoordinates(ascending ? spec.leftMargin : spec.rightMargin, spec.spacing);
								edgeBends.addCoordinates(ascending ? spec.rightMargin : spec.leftMargin, spec.spacing);
								if (targetSided) {
									final double portY = layout.getAbsoluteTargetPoint(edge).y + offset;
									final boolean east = targetConstraint.getSide() == 8;
									final double distance = Math.abs(portY - endY);
									if (distance > bendSize) {
										edgeBends.addCoordinates(endX, endY);
										edgeBends.addCoordinates(endX, onZeroSide ? (portY + bendSize) : (portY - bendSize));
										edgeBends.addCoordinates(east ? (endX + bendSize) : (endX - bendSize), portY);
										if (!cancelled) {
											break path;
										}
									}
									if (ascending != east) {
										edgeBends.addCoordinates(endX, endY);
									}
									edgeBends.addCoordinates(east ? (endX + distance) : (endX - distance), portY);
									if (cancelled) {
										edgeBends.addCoordinates(endX, endY);
									}
								}
								else {
									edgeBends.addCoordinates(endX, endY);
								}
							}
							// Removed again so the edge stays out of the layout after its bends
							// are set.
							layout.removeEdge(edge);
						}
					}
					edgeCell = edgeCell.next();
				} while (!cancelled);
				break;
			}
			pointCursor = pointCursor.next();
			if (cancelled) {
				return;
			}
		}
	}

	/**
	 * Reads the edge data's mirrored flag.
	 */
	public boolean isEdgeReversed(final LayoutDataStore layoutDataProvider, final Edge edge) {
		return layoutDataProvider.getEdgeData(edge).isMirrored();
	}

	/**
	 * Returns the field itself, so changes made by the caller affect the queue that
	 * routeEdgesOfGraph drains.
	 */
	public EdgeGroup getEdgeList() {
		return this.edgeList;
	}

	public double getMinimumDistance() {
		return this.minimumDistance;
	}

	public void setMinimumDistance(final double minimumDistance) {
		this.minimumDistance = minimumDistance;
	}

	/**
	 * Example: a size of 14.14 gives about 10.
	 */
	private static double normalizedSize(final LayoutDataProvider layoutDataProvider) {
		return LayoutUtil.sizeOf(layoutDataProvider) / SameLayerEdgeRouter.SQRT_2;
	}
}
