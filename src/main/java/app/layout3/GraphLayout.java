package app.layout3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.route.connector.RouterState;
import app.layout.AbstractGraphLayout;
import app.layout.BlockListener;
import app.layout.DelegatingLayoutStage;
import app.layout.EdgeRoute;
import app.layout.BusRouteGeometry;
import app.layout.Keys;
import app.layout.LabelLayoutKeys;
import app.layout.PortConstraintKeys;
import app.layout.PostProcessor;
import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import layout.group.GroupingDataKeys;
import layout.group.Guide;
import layout.group.GroupingLayouter;
import app.algo.GraphConnectivity;
import app.algo.GraphChecker;
import app.algo.TreeUtil;
import app.algo.SightCache;
import app.algo.EdgeMarking;
import app.util.GraphHider;
import app.util.Maps;
import app.util.DataProviders;

class GraphLayout extends DelegatingLayoutStage {
	private Object propertyKey;
	private Keys coreLayouter;
	private SightCache progressMonitor;
	private SeriesParallelContext layoutCache;

	public GraphLayout() {
		final RouterState coreLayout = new RouterState();
		// A RouterState is the default core layouter, and setCoreLayouter can replace it.
		coreLayouter = coreLayout;
		propertyKey = Keys.DEFAULT_KEY;
	}

	public boolean canLayout(final AbstractGraphLayout layout) {
		return true;
	}

	private static EdgeGroup collectMinEdges(final Graph g,
			final NodeMap weights) {
		final EdgeGroup result = new EdgeGroup();
		final NodeCursor nc = g.nodes();
		while (nc.ok()) {
			final Node2 node = nc.node();
			Edge minEdge = null;
			for (final EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
				// The strict comparison keeps the first edge on ties. With the constant weight 1
				// used by doLayout, this picks the first out edge of each node.
				if (minEdge == null
						|| weights.getDouble(minEdge) > weights.getDouble(ec
								.edge()))
					minEdge = ec.edge();
			}

			result.add(minEdge);
			nc.next();
		}
		return result;
	}

	/**
	 * Hides all edges of the graph in the given session that are not
	 * contained in the given set of restriction edges.
	 */
	private static void addEdgesExcept(final AbstractGraphLayout graph,
			final GraphHider subS, final Set restriction) {
		for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			if (!restriction.contains(ec.edge()))
				subS.hideEdge(ec.edge());
		}
	}

	private boolean tryLayoutStep(final AbstractGraphLayout graph,
			final LayoutTracker tracker) {
		progressMonitor.isCancelled();
		return StepRunner.run(graph, null, tracker);
	}

	/**
	 * Tries to replace the final edge of each node by one of its flagged
	 * edges.
	 */
	private void processSelectedEdges(final AbstractGraphLayout graph,
			final NodeCollection inv, final Set finalEdges,
			final NodeMap specialStyleEdges, final LayoutTracker tracker) {
		final GraphHider subS;
		final NodeCollection nodesToConsider = new NodeCollection();
		final IntMap selfRefEdges = Maps.newIntMap();
		final IntMap inEdges = Maps.newIntMap();
		for (final NodeCursor nc = inv.cursor(); nc.ok(); nc.next()) {
			final Node2 node = nc.node();
			final EdgeGroup inEdgesNode = new EdgeGroup();
			for (final EdgeCursor ec = node.inEdges(); ec.ok(); ec.next()) {
				final Edge currentEdge = ec.edge();
				if (specialStyleEdges.getBool(currentEdge)) {
					inEdgesNode.add(currentEdge);
				} else if (finalEdges.contains(currentEdge)) {
					nodesToConsider.add(node);
					// When several final in-edges exist, the last one seen is the one tried for
					// replacement.
					selfRefEdges.put(node, currentEdge);
				}
			}
			inEdges.put(node, inEdgesNode);
		}

		subS = new GraphHider(graph);
		addEdgesExcept(graph, subS, finalEdges);

		// temporarily hide the other edges and try to restore one by one
		boolean considerAgain = true;
		while (considerAgain && !progressMonitor.isCancelled()) {
			considerAgain = false;
			for (final NodeCursor nc = nodesToConsider.cursor(); nc.ok(); nc
					.next()) {
				final Node2 node = nc.node();
				final Edge self = (Edge) selfRefEdges.get(node);
				final EdgeGroup group = (EdgeGroup) inEdges.get(node);

				for (final EdgeCursor edges = group.cursor(); edges.ok(); edges
						.next()) {
					final Edge current = edges.edge();

					// swap the flagged edge in for the final edge
					subS.unhideEdge(current);
					// The flagged edge is shown before the final edge is hidden, so the trial
					// graph has exactly one in-edge swapped. After the test the final edge is
					// shown again, and on failure the flagged edge is hidden again to restore the
					// partial graph.
					subS.hideEdge(self);

					final boolean foundLayout = tryLayoutStep(graph, tracker);

					subS.unhideEdge(self);
					if (foundLayout) {
						finalEdges.add(current);
						// remove current node from the list of nodes to
						// consider
						nodesToConsider.removeCursor(nc);
						graph.deleteEdge(self);
						considerAgain = true;
						// The node has been removed from the collection under the cursor, so its
						// edge loop must stop. considerAgain reruns the pass because the new final
						// edge can make other swaps feasible.
						break;
					}
					subS.hideEdge(current);
				}
			}
		}
		subS.unhideAll();
	}

	/**
	 * Tries to reconnect the given edges so that they start at the given
	 * node.
	 */
	private void processNodeEdges(final AbstractGraphLayout graph,
			final EdgeGroup group, final Node2 node, final Set finalEdges,
			final LayoutTracker tracker) {
		final GraphHider subS;

		subS = new GraphHider(graph);
		addEdgesExcept(graph, subS, finalEdges);

		// temporarily rewire the edges to the main node and try to restore
		// one by one
		boolean considerAgain = true;
		while (considerAgain && !progressMonitor.isCancelled()) {
			considerAgain = false;
			for (final EdgeCursor edges = group.cursor(); edges.ok(); edges
					.next()) {
				final Edge current = edges.edge();

				// Edges that already start at node need no rewiring.
				if (current.getSource() == node)
					continue;

				// replace the edge by one that starts at the node; an edge the session hides stays
				// hidden and goes with the other temporary edges at the end
				final boolean shown = graph.contains(current);
				if (shown) graph.hideEdge(current);
				// This edge is created after the session hid the non-final edges, so the
				// replacement is visible during the test.
				final Edge main = graph.createEdge(node, current.getTarget());
				final boolean foundLayout = tryLayoutStep(graph, tracker);
				if (shown) graph.showEdge(current);

				if (foundLayout) {
					finalEdges.add(main);
					group.removeCursor(edges);
					if (shown) graph.deleteEdge(current);
					considerAgain = true;
				} else
					graph.deleteEdge(main);
			}
		}
		subS.unhideAll();
	}

	/**
	 * Adds the remaining flagged edges to the final edges wherever a layout is
	 * still found.
	 */
	private void processFlaggedEdges(final AbstractGraphLayout graph,
			final Set finalEdges, final NodeMap specialStyleEdges,
			final LayoutTracker tracker) {
		final GraphHider subS;

		final EdgeGroup badEdges = new EdgeGroup();
		for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			final Edge current = ec.edge();
			if (specialStyleEdges.getBool(current)
					&& !finalEdges.contains(current))
				badEdges.add(current);
		}

		subS = new GraphHider(graph);

		addEdgesExcept(graph, subS, finalEdges);

		// This step is greedy: an accepted edge stays visible for all later tests, so the result
		// depends on the edge order of the graph.
		for (final EdgeCursor tn = badEdges.cursor(); tn.ok(); tn.next()) {
			final Edge currEdge = tn.edge();

			// add edge to the partial graph and test for a layout
			subS.unhideEdge(currEdge);
			final boolean layoutFound = tryLayoutStep(graph, tracker);
			if (layoutFound) {
				finalEdges.add(currEdge);
			} else
				subS.hideEdge(currEdge);
		}
		subS.unhideAll();
	}

	public void doLayout(final AbstractGraphLayout graph) {
		// Null, empty and guarded graphs go straight to the delegate, without any of the temporary
		// edges or data below.
		if (graph == null || graph.isEmpty() || graph.getNodeCount() == 0
				|| new Guard().check(graph)) {
			doLayoutDelegate(graph);
			return;
		}

		progressMonitor = SightCache.create(graph);
		final int nodes = graph.getNodeCount();

		// Graphs of 300 nodes or more get no tracker and skip every trial layout: the aux
		// rerouting and the three process steps. 299 nodes run them and 300 do not.
		final boolean normalOps = nodes < 300;

		final LayoutTracker t = normalOps && !Guide.isHandled(graph) ? new LayoutTracker(
				graph, null)
				: null;
		final NodeMap outerGroup = graph
				.getData(GroupingDataKeys.groupKey);
		// The grouping table is wrapped for the duration of the layout and restored after the
		// inner layout.
		if (outerGroup != null) {
			graph.setData(GroupingDataKeys.groupKey, new GroupDataProvider(this,
					outerGroup));
		}

		// mark all edges of the original graph
		final EdgeMap specialStyleEdges = Maps.newEdgeMap();
		// Every original edge is marked here. Edges created below stay unmarked, and the cleanup
		// at the end relies on this to find and delete them.
		for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			specialStyleEdges.setBool(ec.edge(), true);
		}

		// self-loops stay hidden until the core layouter routes them
		final GraphHider selfLoops = new GraphHider(graph);
		for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			if (ec.edge().isSelfLoop())
				selfLoops.hideEdge(ec.edge());
		}

		final Set fixedEdges = new HashSet();
		final GraphHider s = collectFixedNodes(graph, fixedEdges);

		final EdgeGroup currentEdges = new EdgeGroup();
		final EdgeMap specialStyleExceptWhiteEdges;
		{
			final EdgeMap specialStyleDirectionChecker = Maps
					.newEdgeMap();
			// Edges marked by Subgraphs are unlinked and collected in currentEdges. The separate
			// map marks exactly this initial set for the label and port tables below.
			EdgeMarking.mark(graph, specialStyleDirectionChecker);
			for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				final Edge curEdge = ec.edge();
				if (specialStyleDirectionChecker.getBool(curEdge)) {
					removeEdge(curEdge, graph);
					currentEdges.add(curEdge);
				}
			}
			specialStyleExceptWhiteEdges = Maps.newEdgeMap();
		}
		for (final EdgeCursor ec = currentEdges.cursor(); ec.ok(); ec.next()) {
			specialStyleExceptWhiteEdges.setBool(ec.edge(), true);
		}

		final NodeMap edgeLabels = graph
				.getData(LabelLayoutKeys.edgeLabelKey);
		final PostProcessor edgeLabelLayoutRestorer = new SecondaryPostProcessor(
				null);
		final Consumer edgeLabelBackup = Maps
				.newConsumer();
		if (edgeLabels != null && !currentEdges.isEmpty()) {
			edgeLabelLayoutRestorer.run(graph);

			for (final EdgeCursor ec = currentEdges.cursor(); ec.ok(); ec
					.next()) {
				final Edge current = ec.edge();
				// The backups are new EdgeRoute objects built by copyStyle, so the flipped caps,
				// curves and angles do not alter the stored label data, which is put back after
				// the delegate layout.
				edgeLabelBackup.accept(current, copyStyleArray((EdgeRoute[]) edgeLabels
						.get(current)));
			}
			graph.setData(LabelLayoutKeys.edgeLabelKey, new LabelPlacer(
					this, specialStyleExceptWhiteEdges, edgeLabelBackup,
					edgeLabels));
		}

		final NodeCollection extraAnchorIn = new NodeCollection();
		final EdgeGroup invCreatedEdges = new EdgeGroup();
		for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			final Node2 node = nc.node();
			if (node.getInDegree() == 0) {
				boolean foundPredecessor = false;
				// create temporary edges from the predecessors of the neighbours
				for (final NodeCursor successors = node.getNeighbors(); !foundPredecessor
						&& successors.ok(); successors.next()) {
					for (final NodeCursor predecessors = successors.node()
							.getPredecessors(); !foundPredecessor
							&& predecessors.ok(); predecessors.next()) {
						final Node2 currentPred = predecessors.node();
						// The node itself is skipped so that no self loop is created.
						if (currentPred != node) {
							final Edge newEdge = graph.createEdge(currentPred,
									node);
							// The temporary edge is kept only when isRoutable reports false with
							// it in place. Otherwise it is deleted and the next predecessor is
							// tried.
							if (GraphChecker.isRoutable(graph)) {
								graph.deleteEdge(newEdge);
							} else {
								invCreatedEdges.add(newEdge);
								foundPredecessor = true;
							}
						}
					}
				}

				if (!foundPredecessor)
					extraAnchorIn.add(node);
			}
		}

		// If more than one node has no predecessor, a new common node gets an edge to each of
		// them; a single such node is used directly. The hiding of inv at the end only happens in
		// the first case, because otherwise inv is an original node.
		int extraSinks = extraAnchorIn.size();
		final Node2 inv;
		if (extraSinks > 1) {
			inv = graph.createNode();
		} else {
			inv = extraAnchorIn.getAny();
		}
		if (extraAnchorIn.size() > 1) {
			for (final NodeCursor nc = extraAnchorIn.cursor(); nc.ok(); nc
					.next()) {
				graph.createEdge(inv, nc.node());
			}
		}

		// collect one edge of every node
		final EdgeGroup debugGroup = collectMinEdges(graph, DataProviders
				.nodeValues(new Integer(1)));

		// hide all other edges while the node groups are determined
		final GraphHider guardEdgeCreation = new GraphHider(graph);
		// All edges except the chosen minimum edges are hidden only while findMirrored runs. The
		// same session is reused later to hide the non-final edges.
		final Set sourceCandidates = new HashSet(debugGroup);
		for (final EdgeCursor minEdges = graph.edges(); minEdges.ok(); minEdges
				.next()) {
			final Edge current = minEdges.edge();
			if (!sourceCandidates.contains(current))
				guardEdgeCreation.hideEdge(current);
		}

		final NodeCollection groups = TreeUtil.findMirrored(
				graph, true);
		guardEdgeCreation.unhideAll();

		final Set finalVisitedEdges = new HashSet(debugGroup);

		final Node2 auxMain = findCentralNode(groups);
		Node2 auxNode = null;
		// Without a hub, a fresh node becomes the common target. The rerouting step below is then
		// skipped, because auxNode is no longer null.
		if (auxMain == null) {
			auxNode = graph.createNode();
		}

		final EdgeGroup auxInEdges = collectAdjacentEdges(
				(auxMain != null ? auxMain : auxNode), groups, graph,
				finalVisitedEdges);

		// try to reroute the created edges to an auxiliary node
		if (auxNode == null && normalOps && !progressMonitor.isCancelled()) {
			auxNode = graph.createNode();
			final Edge aux = graph.createEdge(auxMain, auxNode);
			finalVisitedEdges.add(aux);

			addEdgesExcept(graph, guardEdgeCreation, finalVisitedEdges);

			boolean novelty = true;
			while (novelty) {
				if (progressMonitor.isCancelled())
					break;
				novelty = false;

				for (final EdgeCursor auxEdges = auxInEdges.cursor(); auxEdges
						.ok(); auxEdges.next()) {
					final Edge current = auxEdges.edge();
					guardEdgeCreation.hideEdge(current);

					// generate an aux edge from source to aux node
					final Edge main = graph.createEdge(current.getSource(),
							auxNode);
					final boolean foundLayout = tryLayoutStep(graph, t);
					guardEdgeCreation.unhideEdge(current);
					// On success the old edge is deleted and the replacement becomes final. On
					// failure the replacement is deleted, so the edge set is as before. Any
					// success triggers another full pass.
					if (foundLayout) {
						graph.deleteEdge(current);
						auxInEdges.removeCursor(auxEdges);
						finalVisitedEdges.add(main);
						novelty = true;
					} else
						graph.deleteEdge(main);
				}
				guardEdgeCreation.unhideAll();
			}
		}

		{
			final List currentChain = buildChains(graph,
					sourceCandidates);

			applyChains(graph, currentEdges, finalVisitedEdges,
					currentChain);
		}

		if (normalOps && !progressMonitor.isCancelled()) {
			processSelectedEdges(graph, groups, finalVisitedEdges,
					specialStyleEdges, t);

			processNodeEdges(graph, invCreatedEdges, inv,
					finalVisitedEdges, t);

			processFlaggedEdges(graph, finalVisitedEdges,
					specialStyleEdges, t);
		}

		addEdgesExcept(graph, guardEdgeCreation, finalVisitedEdges);

		final NodeMap srcCons = graph
				.getData(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
		final NodeMap tgtCons = graph
				.getData(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
		if ((srcCons != null || tgtCons != null) && !currentEdges.isEmpty()) {
			graph.setData(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY,
					makeMirroredTable(specialStyleExceptWhiteEdges, srcCons,
									  tgtCons));
			graph.setData(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY,
					makeMirroredTable(specialStyleExceptWhiteEdges, tgtCons,
									  srcCons));
		}

		final NodeMap srcGroups = graph
				.getData(PortConstraintKeys.SOURCE_GROUP_KEY);
		final NodeMap tgtGroups = graph
				.getData(PortConstraintKeys.TARGET_GROUP_KEY);
		if ((srcGroups != null || tgtGroups != null)
				&& !currentEdges.isEmpty()) {
			graph.setData(PortConstraintKeys.SOURCE_GROUP_KEY,
					makeMirroredTable(specialStyleExceptWhiteEdges, srcGroups,
									  tgtGroups));
			graph
					.setData(PortConstraintKeys.TARGET_GROUP_KEY,
							makeMirroredTable(specialStyleExceptWhiteEdges,
									tgtGroups, srcGroups));
		}
		// The order matters here. The delegate runs with non-final edges hidden and the mirrored
		// tables installed, and only afterwards are the edges shown again and the original data
		// put back.
		doLayoutDelegate(graph);
		guardEdgeCreation.unhideAll();
		// restore the original data of the reversed edges
		if (!currentEdges.isEmpty()) {
			if (srcCons != null)
				graph.setData(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY,
						srcCons);
			else
				graph
						.removeData(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);

			if (tgtCons != null)
				graph.setData(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY,
						tgtCons);
			else
				graph
						.removeData(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);

			if (srcGroups != null)
				graph.setData(PortConstraintKeys.SOURCE_GROUP_KEY, srcGroups);
			else
				graph.removeData(PortConstraintKeys.SOURCE_GROUP_KEY);

			if (tgtGroups != null)
				graph.setData(PortConstraintKeys.TARGET_GROUP_KEY, tgtGroups);
			else
				graph.removeData(PortConstraintKeys.TARGET_GROUP_KEY);

			if (edgeLabels != null && !currentEdges.isEmpty()) {
				graph.setData(LabelLayoutKeys.edgeLabelKey, edgeLabels);
				edgeLabelLayoutRestorer.restore(graph);
				// the labels of the reversed edges take the boxes the delegate gave their backups
				for (final EdgeCursor ec = currentEdges.cursor(); ec.ok(); ec
						.next()) {
					final EdgeRoute[] labels = (EdgeRoute[]) edgeLabels.get(ec.edge());
					final EdgeRoute[] backup = (EdgeRoute[]) edgeLabelBackup.get(ec.edge());
					for (int lbl = 0; lbl < labels.length; ++lbl) {
						labels[lbl].setPayload(backup[lbl].getGeometry());
					}
				}
			}
		}

		// Guided nodes hidden by collectFixedNodes are shown again before the inner layout. s is
		// null when guidance is disabled.
		closeQuietly(s);

		runInnerLayout(graph);

		if (outerGroup != null) {
			graph.setData(GroupingDataKeys.groupKey, outerGroup);
		}
		releaseEdges(graph, currentEdges);

		// remove edges that are not part of the original graph
		for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			if (!specialStyleEdges.getBool(ec.edge()))
				graph.deleteEdge(ec.edge());
		}
		if (extraAnchorIn.size() > 1) {
			graph.hideNode(inv);
		}
		if (auxNode != null) {
			graph.hideNode(auxNode);
		}

		selfLoops.unhideAll();
		final ResultFilter resultFilter = new ResultFilter(this,
				finalVisitedEdges, fixedEdges);

		layoutWithStyle(graph, resultFilter);

		// The delegate hands its context over through setLayoutCache; the filter goes to it as the
		// map of the edges routed here.
		layoutCache.setCachedEdgeMap(resultFilter);

		// The tracker exists only for graphs under 300 nodes with guidance enabled.
		if (t != null) {
			t.dispose();
		}
	}

	private static EdgeRoute[] copyStyleArray(final EdgeRoute[] value) {
		final EdgeRoute[] lblRow = new EdgeRoute[value.length];
		for (int lbl = 0; lbl < value.length; ++lbl) {
			lblRow[lbl] = copyStyle(value[lbl]);
		}
		return lblRow;
	}

	private static EdgeRoute copyStyle(final EdgeRoute info) {
		final BlockListener s = info.getListener();
		final BlockListener copy = new BlockListener(s);
		// A start cap takes precedence; when both caps are set, only the first branch applies.
		if (s.hasStartCap()) {
			copy.setCap((byte) 1);
		} else if (s.hasEndCap()) {
			copy.setCap((byte) 2);
		}
		if (s.hasCurve()) {
			if (s.isClockwise()) {
				copy.setCurve((byte) -128);
			} else if (s.isCounterClockwise()) {
				copy.setCurve((byte) 64);
			}
		}
		if (s.hasAngle()) {
			// The angle is turned by half a turn without normalizing, so 1.0 becomes about 4.14.
			copy.setAngle(s.getAngle() + Math.PI);
		}
		return new EdgeRoute(info.getPath(), copy);
	}

	/**
	 * Creates a mirrored table from the given source and target tables for
	 * the marked edges.
	 */
	private static NodeMap makeMirroredTable(
			final NodeMap duplicateEdgesTbl,
			final NodeMap srcCons, final NodeMap tgtCons) {
		// MirroredNodeMap gets the two tables in the reverse order of this method's parameters.
		// The call for the source key therefore passes the target table first, and the call for
		// the target key passes the source table first.
		return new MirroredNodeMap(duplicateEdgesTbl, tgtCons, srcCons);
	}

	/**
	 * Determines the node among the given set that is the most connected to the
	 * other nodes of the set.
	 *
	 * @return null if there is no single hub.
	 */
	private Node2 findCentralNode(final NodeCollection rebuildRes) {
		Node2 bestNode = null;
		int bestConnectedNodes = 0;
		final HashSet nodeSet = new HashSet(rebuildRes);

		for (final NodeCursor nc = rebuildRes.cursor(); nc.ok(); nc.next()) {
			final Node2 node = nc.node();
			int connectedSuccessors = 0;
			// This counts predecessors that lie in the set, whatever the variable names say.
			for (final NodeCursor successors = node.getPredecessors(); successors
					.ok(); successors.next()) {
				if (nodeSet.contains(successors.node()))
					connectedSuccessors++;
			}
			// The first node always seeds the comparison. Ties in the predecessor count go to the
			// node with the larger in-degree minus out-degree.
			if (bestNode == null
					|| connectedSuccessors > bestConnectedNodes
					|| (connectedSuccessors == bestConnectedNodes && node
							.getInDegree()
							- node.getOutDegree() > bestNode.getInDegree()
							- bestNode.getOutDegree())) {
				bestNode = node;
				bestConnectedNodes = connectedSuccessors;
			}
		}
		// A hub is accepted only if at least half of the other nodes are its predecessors, so with
		// 5 nodes it needs 2. An empty set yields null, and a set of one node yields that node.
		return bestConnectedNodes >= (rebuildRes.size() - 1) * 0.5 ? bestNode
				: null;
	}

	/**
	 * Creates edges between the given set of source nodes
	 * and the given hub node, unless such edges exist. All connecting edges
	 * are added to the given set of final edges and the set of created in edges
	 * is returned.
	 */
	private EdgeGroup collectAdjacentEdges(final Node2 auxMain,
			final NodeCollection groups, final AbstractGraphLayout graph,
			final Set finalEdges) {
		final EdgeGroup created = new EdgeGroup();
		for (final NodeCursor nc = groups.cursor(); nc.ok(); nc.next()) {
			final Node2 currentGroup = nc.node();
			if (currentGroup.equals(auxMain))
				continue;
			Edge auxEdge = currentGroup.edgeTo(auxMain);
			if (auxEdge == null) {
				auxEdge = graph.createEdge(currentGroup, auxMain);
				created.add(auxEdge);
			}
			finalEdges.add(auxEdge);
		}
		return created;
	}

	/**
	 * Builds a list of chains of nodes that have at most one incoming and one
	 * outgoing edge of the given set.
	 */
	private List buildChains(final AbstractGraphLayout graph,
			final Set limiters) {
		final List chains = new ArrayList();
		final HashSet visited = new HashSet();
		for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node2 source = nc.node();

			// visited.add keeps an already visited node from starting a second chain. The break
			// makes the body run at most once per start node.
			while (visited.add(source) && isChainable(source, limiters)) {
				final ChainBuilder cb = new ChainBuilder(source);
				if (countIncoming(source, limiters) > 0) {
					Node2 firstSrc = findIncomingIn(source, limiters)
							.getSource();
					while (countIncoming(firstSrc, limiters) > 0
							&& isChainable(firstSrc, limiters)) {
						visited.add(firstSrc);
						cb.prepend(firstSrc);
						firstSrc = findIncomingIn(firstSrc, limiters)
								.getSource();
					}
					cb.prepend(firstSrc);
					// the end node has no further edges
					if (countIncoming(firstSrc, limiters) == 0) {
						visited.add(firstSrc);
					}
				}
				if (countOutgoing(source, limiters) > 0) {
					Node2 firstTgt = findOutgoingIn(source, limiters)
							.getTarget();
					while (countOutgoing(firstTgt, limiters) > 0
							&& isChainable(firstTgt, limiters)) {
						visited.add(firstTgt);
						cb.append(firstTgt);
						firstTgt = findOutgoingIn(firstTgt, limiters).getTarget();
					}
					cb.append(firstTgt);
					// the end node has no further edges
					if (countOutgoing(firstTgt, limiters) == 0) {
						visited.add(firstTgt);
					}
				}

				// add all other edges between nodes of the chain
				final NodeCollection selectedNodes = cb.getNodes();
				final HashSet nodeSet = new HashSet(selectedNodes);
				for (final NodeCursor nd = selectedNodes.cursor(); nd.ok(); nd
						.next()) {
					final Node2 node = nd.node();
					source = node;
					for (final EdgeCursor ec = node.allEdges(); ec.ok(); ec
							.next()) {
						final Edge currentEdge = ec.edge();
						if (limiters.contains(currentEdge))
							continue;

						if (nodeSet.contains(currentEdge.otherEnd(node))) {
							cb.addEdge(currentEdge);
						}
					}
				}

				chains.add(cb);
				break;
			}
		}
		return chains;
	}

	/**
	 * Returns whether this node can be part of a chain of similar nodes.
	 *
	 * @return true if the given node has at most one incoming and one outgoing
	 *         edge
	 */
	private static boolean isChainable(final Node2 node, final Set limiters) {
		return countOutgoing(node, limiters) < 2
				&& countIncoming(node, limiters) < 2;
	}

	/**
	 * Returns the number of outgoing edges of the node that are contained in
	 * the given set.
	 */
	private static int countOutgoing(final Node2 node, final Set relevant) {
		int count = 0;
		for (final EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
			if (relevant.contains(ec.edge())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the number of incoming edges of the node that are contained in
	 * the given set.
	 */
	private static int countIncoming(final Node2 node, final Set relevant) {
		int count = 0;
		for (final EdgeCursor ec = node.inEdges(); ec.ok(); ec.next()) {
			if (relevant.contains(ec.edge())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the outgoing edge of the node that shall be considered. This method
	 * assumes that there is only one such edge and gives an unpredictable
	 * result if this is not true.
	 */
	private static Edge findOutgoingIn(final Node2 node,
			final Set relevant) {
		for (final EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
			final Edge currEdge = ec.edge();
			if (relevant.contains(currEdge)) {
				return currEdge;
			}
		}
		return null;
	}

	private static Edge findIncomingIn(final Node2 node,
			final Set relevant) {
		for (final EdgeCursor ec = node.inEdges(); ec.ok(); ec.next()) {
			final Edge currEdge = ec.edge();
			if (relevant.contains(currEdge)) {
				return currEdge;
			}
		}
		return null;
	}

	/**
	 * Reverses chain edges that run against the chain order and adds the edges
	 * selected from the graph of overlapping edge spans to the final edges.
	 */
	private void applyChains(final AbstractGraphLayout graph,
			final EdgeGroup currentEdges, final Set finalVisitedEdges,
			final List currentChain) {
		for (final Iterator iter = currentChain.iterator(); iter.hasNext();) {
			final ChainBuilder current = (ChainBuilder) iter.next();

			// one node per chain edge, connected to edges with overlapping
			// spans
			final Graph chained = new Graph();

			// There is one slot per chain position, and each slot collects the chain edges whose
			// span covers that position. Indices stay in range because buildChains only adds edges
			// with both ends in the chain.
			final EdgeGroup[] spanning = new EdgeGroup[current.getNodes()
					.size()];
			final Map virtualToOriginal = new HashMap();
			final Map originalToVirtual = new HashMap();

			for (final EdgeCursor ec = current.getEdges().cursor(); ec.ok(); ec
					.next()) {
				final Edge oe = ec.edge();
				// map original to virtual edges
				final Node2 nn = chained.createNode();
				virtualToOriginal.put(nn, oe);
				originalToVirtual.put(oe, nn);

				int src = current.indexOf(oe.getSource());
				int tgt = current.indexOf(oe.getTarget());

				// Edges that run against the chain order are unlinked and collected with the other
				// reversed edges. Their indices are swapped so that src <= tgt holds for the span
				// loop below.
				if (src > tgt) {
					removeEdge(oe, graph);
					currentEdges.add(oe);

					final int debug = src;
					src = tgt;
					tgt = debug;
				}

				// An earlier edge that covers several positions of the span is tested only once
				// against the new edge.
				final HashSet checkCreate = new HashSet();
				// create all edges between nn and the selected span
				for (int i = src; i <= tgt; i++) {
					EdgeGroup group = spanning[i];
					if (group != null) {
						for (final EdgeCursor ec2 = group.cursor(); ec2.ok(); ec2
								.next()) {
							final Edge en = ec2.edge();
							if (checkCreate.add(en)) {
								// An earlier edge in the span is joined to the new one only if its
								// source index differs from src and its target index differs from
								// tgt. Example: for chain positions 0..3, edge 0->2 followed by
								// 1->3 meets 0->2 at positions 1 and 2, so they are joined. Edge
								// 0->3 following 0->2 shares start index 0, so it is not joined.
								if (current.indexOf(en.getSource()) != src
										&& current.indexOf(en.getTarget()) != tgt) {
									chained.createEdge(nn, (Node2) originalToVirtual
											.get(en));
								}
							}

						}
					}
					if (group == null) {
						group = new EdgeGroup();
						spanning[i] = group;
					}
					group.add(oe);
				}
			}

			// keep the original edges of the selected virtual nodes
			for (final NodeCursor vertex = GraphConnectivity.componentsOf(chained)
					.cursor(); vertex.ok(); vertex.next()) {
				finalVisitedEdges.add((Edge) virtualToOriginal.get(vertex.node()));
			}
		}
	}

	private static void releaseEdges(final AbstractGraphLayout graph,
			final EdgeGroup currEdges) {
		// removeEdge is applied once more to every collected edge. Null or empty groups are
		// ignored.
		if (currEdges != null && !currEdges.isEmpty()) {
			for (final EdgeCursor ec = currEdges.cursor(); ec.ok(); ec.next()) {
				final Edge currentEdge = ec.edge();
				removeEdge(currentEdge, graph);
			}
		}
	}

	private static void removeEdge(final Edge currentEdge,
			final AbstractGraphLayout graph) {
		BusRouteGeometry.release(graph.getEdgeData(currentEdge));
		graph.reverseEdge(currentEdge);
	}

	private static GraphHider collectFixedNodes(
			final AbstractGraphLayout layout, final Set visitedEdges) {
		// Collects every edge touching a guided node into visitedEdges and hides those nodes in
		// the returned session before the guide is applied. Returns null when guidance is
		// disabled, so callers must accept null.
		final Guide guide;
		final GraphHider s;
		if (!Guide.isHandled(layout)) {
			s = new GraphHider(layout);
			guide = new Guide(layout);
			for (final NodeCursor nc = layout.nodes(); nc.ok(); nc.next()) {
				final Node2 node = nc.node();
				if (guide.isGuided(node)) {
					for (final EdgeCursor ec = node.allEdges(); ec.ok(); ec
							.next()) {
						visitedEdges.add(ec.edge());
					}
					// hide the guided node during the layout
					s.hideNode(node);
				}
			}
			guide.release();
		} else
			s = null;
		return s;
	}

	private static void closeQuietly(final GraphHider s) {
		if (s != null)
			s.unhideAll();
	}

	protected void runInnerLayout(final AbstractGraphLayout graph) {
		// The driver has no core: it fits the group nodes around their content with a DriverListener
		// bound to this stage and gives only the edges between groups straight paths.
		final GroupingLayouter layoutManager = new GroupingLayouter(
				null, new DriverListener(this));
		layoutManager.setRoutingAll(false);
		layoutManager.doLayout(graph);
	}

	/**
	 * The anchors sit under propertyKey only for the core layout call. Afterwards the key is
	 * removed, and any earlier table is put back.
	 */
	protected void layoutWithStyle(final AbstractGraphLayout graph,
			final NodeMap anchors) {
		NodeMap originalAnchors = null;
		if (propertyKey != null) {
			originalAnchors = graph.getData(propertyKey);
			graph.setData(propertyKey, anchors);
		}
		// Only a RouterState core is configured here. Other core layouters receive the anchors
		// through the data key alone.
		if (coreLayouter instanceof RouterState) {
			final RouterState core = (RouterState) coreLayouter;
			core.setMode((byte) 2);
			core.setPropertyKey(propertyKey);
			// With balanced set, the core places the labels of the edges it routes, as the
			// delegate did for the others.
			core.getOptions().setEdgeLabelingIntegrated(layoutCache.isBalanced());
		}
		coreLayouter.doLayout(graph);
		graph.removeData(propertyKey);
		if (originalAnchors != null) {
			graph.setData(propertyKey, originalAnchors);
		}
	}

	SeriesParallelContext getLayoutCache() {
		return layoutCache;
	}

	void setLayoutCache(final SeriesParallelContext layoutCache) {
		this.layoutCache = layoutCache;
	}

	/**
	 * @return the coreLayouter
	 */
	public Keys getCoreLayouter() {
		return coreLayouter;
	}

	/**
	 * @param coreLayouter
	 *            the coreLayouter to set
	 */
	public void setCoreLayouter(final Keys coreLayouter) {
		this.coreLayouter = coreLayouter;
	}

	/**
	 * Returns the data key under which the result data is registered for the
	 * core layouter.
	 * @return the data key
	 */
	public Object getPropertyKey() {
		return propertyKey;
	}

	/**
	 * Sets the data key under which the result data is registered during the
	 * call to the core layouter. If null, no data is registered.
	 * @param anchorKey the data key
	 */
	public void setPropertyKey(final Object anchorKey) {
		propertyKey = anchorKey;
	}
}
