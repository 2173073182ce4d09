/*
 * Reroutes a mesh layout by rebuilding its visible edges as a network of hubs, joints and
 * crossings, then routing the edges and node trees it set aside back into that network. The
 * traversal, the marked edge map, the obstacle node map and the time limit are supplied through
 * setters. onBegin does all the work. It splits obstacle nodes off as trees and hides marked
 * edges. If any edges remain, it rebuilds them through rerouteNets and routes the trees and edges
 * back with PathRouter; if none remain, it restores everything and hands the traversal to
 * RouteCompactor. The marked map is read as input and is then extended with the edges of every new
 * path.
 */
package app.mesh.route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.geom.Point2D2;
import app.geom.PointCursor;
import app.geom.PointList;
import app.geom.grid.Cell;
import app.geom.grid.ConsTraversal;
import app.geom.grid.Grid;
import app.geom.grid.Grids;
import app.geom.grid.Segment;
import app.geom.segment.SegmentGraphBuilder;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.PointIterator;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.BusRouteGeometry;
import app.layout.algo.stage.TimeLimited;
import app.util.Maps;
import app.util.queue.BucketNodeQueue;
import app.util.queue.NodeQueue;

/**
 * Callers pass the traversal through onVisit, plus the optional marked and obstacle maps, before
 * calling onBegin. onEnd resets and disposes that traversal without a null check, so onVisit must
 * have run before it.
 */
public class NetRouter implements Listener, TimeLimited {

	/**
	 * True if nets should relax, false otherwise.
	 */
	private boolean relaxed = false;

	/**
	 * The traversal over the current diagram.
	 */
	private Traversal grid;

	/**
	 * Edges to reroute; the edges of the new paths are marked in it as well.
	 */
	private EdgeMap marked;

	/**
	 * Nodes that may be split off as trees before the nets are rerouted.
	 */
	private IntMap obstacles;

	/**
	 * The maximum time in milliseconds that this stage may take.
	 */
	private long timeLimit = Long.MAX_VALUE;

	@Override
	public long getTimeLimit() {
		return timeLimit;
	}

	@Override
	public void setTimeLimit(long timeMillis) {
		timeLimit = timeMillis;
	}

	/**
	 * Stores the traversal whose graph onBegin casts to AbstractGraphLayout; while it is null,
	 * onBegin returns at once.
	 */
	public void onVisit(Traversal grid) {
		this.grid = grid;
	}

	@Override
	public void setMarked(EdgeMap marked) {
		this.marked = marked;
	}

	@Override
	public void setObstacles(IntMap obstacles) {
		this.obstacles = obstacles;
	}

	/**
	 * Sets whether to relax nets.
	 * 
	 * @param relax True if the nets should relax, false otherwise.
	 */
	public void setRelaxed(boolean relax) {
		relaxed = relax;
	}

	/**
	 * Returns true if this instance is set to relax nets, false otherwise.
	 * 
	 * @return True if this instance is set to relax nets, false otherwise.
	 */
	public boolean isRelaxed() {
		return relaxed;
	}

	/**
	 * Hides obstacle trees and marked edges, rebuilds the rest of the net, reattaches each tree at
	 * its cheapest owner, routes the hidden edges, then rebuilds the traversal and marks every
	 * edge on the new paths together with its twin.
	 */
	@Override
	public void onBegin() {
		if (grid == null) {
			return;
		}

		// The start time is taken here so that PathRouter later receives only what is left of
		// timeLimit.
		long time = System.currentTimeMillis();
		AbstractGraphLayout layout = (AbstractGraphLayout) grid.getGraph();

		NodeCollection trees = new NodeCollection();
		IntMap edgeLists = Maps.createNodeMap();

		// Every obstacle node is queued and the queue is drained completely, so every obstacle
		// node becomes a tree; the queue only fixes their order.
		if (obstacles != null) {
			NodeQueue queue = new BucketNodeQueue(layout);
			int edgeCount = layout.edgeCount();
			NodeCursor nc = layout.nodes();

			while (nc.ok()) {
				Node2 n = nc.node();

				if (obstacles.getBool(n)) {
					EdgeCursor ec = n.edges();
					int leaves = 0;

					while (ec.ok()) {
						Node2 opposite = ec.edge().opposite(n);

						if (!obstacles.getBool(opposite)) {
							++leaves;
						}

						ec.next();
					}

					// The priority is edgeCount minus the number of non-obstacle neighbours, so
					// nodes with more links to the rest of the graph come out first. With 10
					// edges, a node with 3 edges, 2 of them to non-obstacles, gets priority 8.
					queue.add(n, edgeCount - leaves);
				}

				nc.next();
			}

			// Take the queued nodes off in order of priority
			while (!queue.isEmpty()) {
				Node2 n = queue.removeMin();
				trees.add(n);

				EdgeCursor ec = n.edges();

				while (ec.ok()) {
					Node2 opposite = ec.edge().opposite(n);

					// Each obstacle neighbour still waiting moves one step ahead, so nodes next to
					// trees already taken come out sooner.
					if (queue.contains(opposite)) {
						queue.setPriority(opposite, queue.getPriority(opposite) - 1);
					}

					ec.next();
				}
			}

			app.graph.PointCursor cell = trees.firstCell();

			while (cell != null) {
				Node2 n = (Node2) cell.getInfo();
				// The edge group is captured before any edge is hidden; it later decides which
				// edges belong to this tree when the tree is reattached and marked.
				edgeLists.set(n, new EdgeGroup(n.edges()));
				EdgeCursor ec = n.edges();

				while (ec.ok()) {
					Edge e = ec.edge();

					// An edge shared by two tree nodes is hidden by whichever node comes first;
					// the contains check stops the second node from hiding it again.
					if (layout.contains(e)) {
						layout.hideEdge(e);

						if (marked != null) {
							marked.setBool(e, true);
						}
					}

					ec.next();
				}

				layout.hideNode(n);
				cell = cell.next();
			}
		}

		EdgeGroup temp = new EdgeGroup();

		// Marked edges still visible are hidden and collected in temp so they can be routed after
		// the net is rebuilt; rerouteNets can add more edges to temp.
		if (marked != null) {
			EdgeCursor ec = layout.edges();

			while (ec.ok()) {
				Edge e = ec.edge();

				if (marked.getBool(e) && layout.contains(e)) {
					layout.hideEdge(e);
					temp.add(e);
				}

				ec.next();
			}
		}

		// rerouteNets works only on the visible edges, so it is skipped when hiding left none.
		if (layout.edgeCount() > 0) {
			rerouteNets(layout, temp);
		}

		// While visible edges remain, the trees and temp edges are routed through PathRouter;
		// otherwise everything is unhidden and handed to RouteCompactor.
		if (layout.edgeCount() > 0) {
			PathRouter dist = new PathRouter(grid);
			long elapsed = System.currentTimeMillis() - time;
			// The router gets the remaining budget: with a limit of 5000 ms and 1200 ms already
			// spent, it may take 3800 ms. The default Long.MAX_VALUE minus the elapsed time stays
			// positive.
			dist.setTimeLimit(timeLimit - elapsed);
			NodeCursor nc = trees.nodes();

			while (nc.ok()) {
				Node2 n = nc.node();
				layout.unhideNode(n);
				EdgeGroup tree = (EdgeGroup) edgeLists.get(n);

				// A tree without edges needs no attachment; its node is only unhidden.
				if (!tree.isEmpty()) {
					Edge min = null;
					int minCost = Integer.MAX_VALUE;

					// Try attaching the tree to each owner and keep the cheapest
					PointIterator pi = new ItemList(grid.getOwners()).cursor();
					// For each owner, the first edge ending at a hub is the candidate attachment
					// point; owners without such an edge are skipped.
					while (pi.ok()) {
						Owner o = (Owner) pi.current();
						EdgeCursor ec = o.edges();

						Edge l = null;
						while (ec.ok()) {
							Edge e = ec.edge();

							if (grid.isHub(e.target())) {
								l = e;
								break;
							}

							ec.next();
						}

						if (l != null) {
							// A trial link from the hub to the tree node lets dist estimate what
							// routing the tree from this owner would cost.
							Edge link = layout.createEdge(l.target(), n);
							grid.connect(link, l, null);
							int cost = dist.estimate(tree);
							// A lower cost wins, and a tie goes to the root owner. With costs 7, 5
							// and then the root owner at 5, the root owner is chosen; a tie
							// between two non-root owners keeps the earlier one.
							if (cost < minCost
									|| (cost == minCost && grid.getOwner(link) == grid.getRoot())) {
								minCost = cost;
								min = l;
							}

							// The trial link and the twin that the traversal pairs with it are
							// unhidden and removed, so no trial edge is left when the next owner
							// is tried.
							grid.disconnect(link);
							layout.unhideEdge(link);
							layout.removeEdge(link);
							layout.unhideEdge(grid.getTwin(link));
							layout.removeEdge(grid.getTwin(link));
						}

						pi.next();
					}

					// The cheapest attachment is built again for the real route and then removed
					// in the same way as the trial links.
					Edge link = layout.createEdge(min.target(), n);
					grid.connect(link, min, null);
					dist.route(tree);
					grid.disconnect(link);
					layout.unhideEdge(link);
					layout.removeEdge(link);
					layout.unhideEdge(grid.getTwin(link));
					layout.removeEdge(grid.getTwin(link));
				}

				nc.next();
			}

			// Temp edges are routed only after every tree node is back in the layout.
			dist.route(temp);
		} else {
			// With no visible edges there is no net to route against, so the hidden temp and tree
			// edges are restored and RouteCompactor runs over the whole traversal.
			RouteCompactor z = new RouteCompactor();
			z.setTimeLimit(timeLimit);
			EdgeCursor ec = temp.edges();

			while (ec.ok()) {
				layout.unhideEdge(ec.edge());
				ec.next();
			}

			NodeCursor tc = trees.nodes();

			while (tc.ok()) {
				Node2 n = tc.node();
				layout.unhideNode(n);
				EdgeGroup tree = (EdgeGroup) edgeLists.get(n);
				ec = tree.edges();

				while (ec.ok()) {
					Edge e = ec.edge();

					// Only edges that are not already visible are unhidden, so no edge is unhidden
					// twice.
					if (!layout.contains(e)) {
						layout.unhideEdge(e);
					}

					ec.next();
				}

				tc.next();
			}

			z.setTraversal(grid);
			z.run();
		}

		// When no root was set along the way, the owner of the first visible edge becomes the root
		// before the rebuild.
		if (!grid.hasRoot()) {
			grid.setRoot(grid.getOwner(layout.edges().edge()));
		}

		grid.rebuild();

		// Every edge on the new path of each temp edge is marked together with its twin, so the
		// marked map covers the rerouted paths in both directions.
		if (marked != null) {
			EdgeCursor ec = temp.edges();

			while (ec.ok()) {
				Edge e = ec.edge();
				EdgeCursor edges = grid.pathEdges(e);

				while (edges.ok()) {
					Edge g = edges.edge();

					marked.setBool(g, true);
					marked.setBool(grid.getTwin(g), true);

					edges.next();
				}

				ec.next();
			}
		}

		// The same marking is applied to the paths of the reattached tree edges.
		if (marked != null) {
			NodeCursor tc = trees.nodes();

			while (tc.ok()) {
				EdgeGroup tree = (EdgeGroup) edgeLists.get(tc.node());
				EdgeCursor ec = tree.edges();

				while (ec.ok()) {
					EdgeCursor edges = grid.pathEdges(ec.edge());

					while (edges.ok()) {
						Edge e = edges.edge();

						marked.setBool(e, true);
						marked.setBool(grid.getTwin(e), true);
						edges.next();
					}

					ec.next();
				}

				tc.next();
			}
		}
	}

	/**
	 * Returns whether the end point of the edge at the given end lies on a
	 * border line of that end's node.
	 */
	private static boolean fitsWithin(Edge e, boolean rev, AbstractGraphLayout layout) {
		NodeLayout bounds = rev ? layout.getNodeLayout(e.source()) : layout.getNodeLayout(e.target());
		Point2D2 p = rev ? layout.getAbsoluteSourcePoint(e) : layout.getAbsoluteTargetPoint(e);
		// The test uses the full lines through the node's sides with exact double equality. A
		// point whose x equals the node's left x passes even if its y lies outside the box, while
		// a point off by any fraction fails.
		return p.getY() == bounds.getY()
				|| p.getX() == bounds.getX()
				|| p.getX() == bounds.getX() + bounds.getWidth()
				|| p.getY() == bounds.getY() + bounds.getHeight();
	}

	/**
	 * Cuts each edge path where it leaves its source box and where it enters its target box, so
	 * that its ends lie on the node borders. A path that never gets out of its source box stays.
	 */
	private static void clipPaths(AbstractGraphLayout layout) {
		for (EdgeCursor ec = layout.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			PointList route = BusRouteGeometry.computeRoute(layout.getEdgeLayout(e),
					layout.getNodeLayout(e.source()), layout.getNodeLayout(e.target()));

			if (route.size() > 0) {
				layout.setEdgePath(e, route);
			}
		}
	}

	/**
	 * Turns the visible edges into a net on a unit grid. Nodes sharing a cell are thinned to one,
	 * paths become cell-to-cell segments, and a segment graph decides which free grid points are
	 * clean bends or crossings. Edges that don't fit are hidden and added to temp. The surviving
	 * segments become layout edges between hubs and new zero-size nodes, and the chains they form
	 * are recorded as the paths of the original edges. Hidden nodes are restored at the end, while
	 * the edges in temp stay hidden for onBegin to route.
	 */
	private void rerouteNets(AbstractGraphLayout layout, EdgeGroup temp) {
		clipPaths(layout);
		Grid router = Grids.newGrid();
		IntMap cornerMap = layout.createNodeMap();
		IntMap groupNodes = layout.createNodeMap();
		EdgeMap segmentLists = layout.createEdgeMap();
		HashMap groupOwners = new HashMap();

		// Group the nodes by the grid cell of their center
		NodeCursor nc = layout.nodes();
		// The grid step used for the corner offsets below.
		double unit = 1.0;

		while (nc.ok()) {
			Node2 n = nc.node();
			double x = layout.getCenterX(n);
			double y = layout.getCenterY(n);
			Cell r = nodeAt(x, y, router);
			groupNodes.set(n, r);
			// groupOwners maps each cell to the nodes whose centres fall into it, in the order the
			// node cursor meets them.
			ArrayList sameGroup = (ArrayList) groupOwners.get(r);

			if (sameGroup == null) {
				sameGroup = new ArrayList();
				groupOwners.put(r, sameGroup);
			}

			sameGroup.add(n);
			nc.next();
		}

		// Store the grid cells just outside each node's corners
		nc = layout.nodes();

		while (nc.ok()) {
			Node2 n = nc.node();
			// Node bounds are floored. The corners lie one unit before the left and top sides but
			// two units past the right and bottom sides, so a node at x 10.7, y 5.2 with size 20.9
			// by 8 gets corner cells at (9, 4), (32, 4), (32, 15) and (9, 15).
			double x = Math.floor(layout.getX(n));
			double y = Math.floor(layout.getY(n));
			double w = Math.floor(layout.getWidth(n));
			double h = Math.floor(layout.getHeight(n));
			Cell[] corners = new Cell[4];
			corners[0] = nodeAt(x - unit, y - unit, router);
			corners[1] = nodeAt(x + w + 2 * unit, y - unit, router);
			corners[2] = nodeAt(x + w + 2 * unit, y + h + 2 * unit, router);
			corners[3] = nodeAt(x - unit, y + h + 2 * unit, router);
			cornerMap.set(n, corners);
			nc.next();
		}

		// Keep the first node of each cell, mark the others
		IntMap delimited = layout.createNodeMap();
		HashMap tempOwners = new HashMap(groupOwners.size());
		Iterator it = groupOwners.keySet().iterator();

		while (it.hasNext()) {
			Object next = it.next();
			ArrayList sameGroup = (ArrayList) groupOwners.get(next);

			// Starting at index 1 keeps the first node of each cell and flags every later one;
			// groupOwners is then replaced by a map from each cell to its kept node.
			for (int i = 1; i < sameGroup.size(); ++i) {
				delimited.setBool((Node2) sameGroup.get(i), true);
			}

			tempOwners.put(next, sameGroup.get(0));
		}

		groupOwners = tempOwners;

		// Remove edges at marked nodes and edges whose ends leave the node borders
		EdgeCursor ec = layout.edges();

		while (ec.ok()) {
			Edge e = ec.edge();

			// An edge leaves the net when either end node is flagged or either end point is off
			// its node's border lines; such edges go to temp to be routed later.
			if (delimited.getBool(e.source())
					|| delimited.getBool(e.target())
					|| !fitsWithin(e, true, layout)
					|| !fitsWithin(e, false, layout)) {
				temp.add(e);
				layout.hideEdge(e);
			}

			ec.next();
		}

		// Hide the marked nodes
		NodeCollection bounds = new NodeCollection();
		nc = layout.nodes();

		while (nc.ok()) {
			Node2 n = nc.node();

			if (delimited.getBool(n)) {
				bounds.add(n);
				// Flagged nodes are hidden for the rest of the rebuild and collected in bounds so
				// they can be unhidden at the end.
				layout.hideNode(n);
			}

			nc.next();
		}

		layout.disposeNodeMap(delimited);
		// align and apply run before the paths are read below, so the cell sequences come from the
		// paths as they stand after this step.
		GridAligner relax = new GridAligner(layout, router, 1.0, null);
		relax.align();
		relax.apply();

		// Split each edge path into grid segments
		ItemList segments = new ItemList();
		Map edgeMap = new HashMap();
		ec = layout.edges();

		while (ec.ok()) {
			Edge e = ec.edge();
			ArrayList cells = new ArrayList();
			Cell g0 = (Cell) groupNodes.get(e.source());
			Cell g1 = (Cell) groupNodes.get(e.target());
			cells.add(g0);
			Cell previous = g0;
			// The cell sequence starts at the source's centre cell, adds a path point's cell only
			// when it differs from the previous one, and ends at the target's centre cell. A
			// source in c1, path cells c1, c2, c2, c3 and a target in c3 give c1, c2, c3 and two
			// segments.
			PointCursor pc = layout.getEdgePath(e).points();

			while (pc.ok()) {
				Point2D2 p = pc.point();
				Cell g = nodeAt(p.getX(), p.getY(), router);

				if (!g.equals(previous)) {
					cells.add(g);
				}

				previous = g;
				pc.next();
			}

			if (!g1.equals(previous)) {
				cells.add(g1);
			}

			// One segment joins each pair of consecutive cells; an edge whose whole path stays in
			// one cell gets an empty list.
			ArrayList edgeSegments = new ArrayList(cells.size() - 1);

			for (int i = 1; i < cells.size(); ++i) {
				Segment segment = router.segment((Cell) cells.get(i - 1), (Cell) cells.get(i));
				segments.add(segment);
				edgeSegments.add(segment);
				edgeMap.put(KeyWrapper.of(segment), e);
			}

			segmentLists.set(e, edgeSegments);
			ec.next();
		}

		// Build a graph from the segments
		Graph graph = new Graph();
		Flags2 wrapper = new Flags2(graph);
		IntMap graphCells = graph.createNodeMap();
		EdgeMap graphSegments = graph.createEdgeMap();
		// The builder fills graphCells with each graph node's cell and graphSegments with each
		// graph edge's segment; each graph edge's twin is reached through wrapper.getTwin.
		new SegmentGraphBuilder().build(router, segments, wrapper, graphCells, graphSegments);

		EdgeMap sourceEdges = graph.createEdgeMap();
		IntMap layoutNodes = graph.createNodeMap();
		ec = graph.edges();

		while (ec.ok()) {
			Edge e = ec.edge();
			// A graph edge and its twin both map back to the layout edge whose segment produced
			// them, through the KeyWrapper lookup built above.
			Edge e2 = (Edge) edgeMap.get(KeyWrapper.of(graphSegments.get(e)));
			sourceEdges.set(e, e2);
			sourceEdges.set(wrapper.getTwin(e), e2);
			ec.next();
		}

		EdgeMap rejected = layout.createEdgeMap();
		EdgeMap edgeIndex = graph.createEdgeMap();
		NodeCursor gc = graph.nodes();

		while (gc.ok()) {
			Node2 n = gc.node();
			// edgeIndex records each out edge's position at its node and later becomes the sort
			// key for the layout edge made from it.
			int index = 0;
			EdgeCursor oc = n.outEdges();

			while (oc.ok()) {
				edgeIndex.setInt(oc.edge(), index++);
				oc.next();
			}

			Node2 owner = (Node2) groupOwners.get(graphCells.get(n));

			// A cell with no kept node is a free grid point where paths bend or cross.
			if (owner == null) {
				Edge[] out = new Edge[n.outDegree()];
				Edge[] in = new Edge[n.inDegree()];
				int i = 0;
				oc = n.outEdges();

				while (oc.ok()) {
					out[i++] = oc.edge();
					oc.next();
				}

				int j = 0;
				EdgeCursor ic = n.inEdges();

				while (ic.ok()) {
					in[j++] = ic.edge();
					ic.next();
				}

				// Only plain bends and clean crossings may stay
				boolean passThrough;

				// Two out and two in edges must each pair up from a single layout edge, forming a
				// bend. Four and four must pair out edges 0 with 2 and 1 with 3, coming from two
				// different layout edges, forming a crossing. Any other shape rejects every layout
				// edge that has an out edge here.
				if (n.outDegree() == 2 && n.inDegree() == 2) {
					passThrough = sourceEdges.get(out[0]) == sourceEdges.get(out[1])
							&& sourceEdges.get(in[0]) == sourceEdges.get(in[1]);
				} else if (n.outDegree() == 4 && n.inDegree() == 4) {
					passThrough = sourceEdges.get(out[0]) == sourceEdges.get(out[2])
							&& sourceEdges.get(out[1]) == sourceEdges.get(out[3])
							&& sourceEdges.get(out[0]) != sourceEdges.get(out[1]);
				} else {
					passThrough = false;
				}

				if (!passThrough) {
					oc = n.outEdges();

					while (oc.ok()) {
						rejected.setBool((Edge) sourceEdges.get(oc.edge()), true);
						oc.next();
					}
				}
			} else {
				// At a node's cell, a segment is allowed only if it is the first segment of an
				// edge leaving that node or the last segment of an edge entering it; any other
				// layout edge passing over the node is rejected.
				oc = n.outEdges();

				while (oc.ok()) {
					layoutNodes.set(n, owner);
					Edge e = oc.edge();
					Object segment = graphSegments.get(e);
					Edge source = (Edge) sourceEdges.get(e);
					ArrayList list = (ArrayList) segmentLists.get(source);
					Object first = list.get(0);
					Object last = list.get(list.size() - 1);
					boolean atSource = source.source() == owner && segment == first;
					boolean atTarget = source.target() == owner && segment == last;

					if (!atSource && !atTarget) {
						rejected.setBool(source, true);
					}

					oc.next();
				}
			}

			gc.next();
		}

		// Repeatedly drop free graph nodes that are neither bends nor crossings
		boolean changed = true;

		// Rejecting edges lowers the degree of other free points, so the scan repeats until a full
		// pass removes nothing. A free point left with 3 accepted out edges loses all of them and
		// is removed, which can drop a neighbour to degree 1 in the next pass.
		while (changed) {
			changed = false;
			gc = graph.nodes();

			while (gc.ok()) {
				Node2 n = gc.node();

				if (layoutNodes.get(n) == null) {
					int deg = 0;
					EdgeCursor oc = n.outEdges();

					while (oc.ok()) {
						if (!rejected.getBool((Edge) sourceEdges.get(oc.edge()))) {
							++deg;
						}

						oc.next();
					}

					if (deg != 4 && deg != 2) {
						oc = n.outEdges();

						while (oc.ok()) {
							rejected.setBool((Edge) sourceEdges.get(oc.edge()), true);
							oc.next();
						}

						graph.removeNode(n);
						changed = true;
					}
				}

				gc.next();
			}
		}

		// Graph edges of rejected layout edges are dropped, so only accepted segments remain.
		ec = graph.edges();

		while (ec.ok()) {
			Edge e = ec.edge();
			boolean rem = rejected.getBool(sourceEdges.get(e));

			if (rem) {
				graph.removeEdge(e);
			}

			ec.next();
		}

		// Create a layout node for each remaining bend or crossing
		gc = graph.nodes();

		while (gc.ok()) {
			Node2 n = gc.node();

			// Each surviving free point gets a zero-size layout node at its cell's point; with 4
			// out edges it is registered as a crossing, with 2 as a joint.
			if (layoutNodes.get(n) == null) {
				Node2 hangup = layout.createNode();
				layout.setSize(hangup, 0.0, 0.0);
				groupNodes.set(hangup, graphCells.get(n));
				layout.setCenter(hangup, router.toPoint((Cell) graphCells.get(n)));
				layoutNodes.set(n, hangup);

				if (n.outDegree() == 4) {
					grid.addCrossing(hangup);
				} else if (n.outDegree() == 2) {
					grid.addJoint(hangup);
				}
			}

			gc.next();
		}

		// Owners are built only once the graph has its final nodes and edges.
		wrapper.buildOwners();

		// Pick the first owner whose outline has no area as root
		OwnerCursor owners = wrapper.owners();

		// The first owner whose cells span zero area becomes the root; if none qualifies, the
		// first owner is used, and with no owners the root stays unset.
		while (owners.ok()) {
			Owner owner = owners.owner();
			ItemList cells = new ItemList();
			EdgeCursor oc = owner.edges();

			while (oc.ok()) {
				cells.add(graphCells.get(oc.edge().source()));
				oc.next();
			}

			if (new ConsTraversal((Cell[]) cells.toArray(new Cell[0]), true, router).area() == 0) {
				wrapper.setRoot(owner);
				break;
			}

			owners.next();
		}

		if (wrapper.getRoot() == null && wrapper.ownerCount() > 0) {
			wrapper.setRoot(wrapper.owners().owner());
		}

		// Layout edges rejected above are hidden now and join temp for later routing.
		ec = layout.edges();

		while (ec.ok()) {
			Edge e = ec.edge();

			if (rejected.getBool(e)) {
				temp.add(e);
				layout.hideEdge(e);
			}

			ec.next();
		}

		layout.disposeEdgeMap(rejected);
		EdgeMap originals = layout.createEdgeMap();
		EdgeMap order = layout.createEdgeMap();
		EdgeMap layoutEdges = graph.createEdgeMap();

		// Map the graph edges to layout edges
		ec = graph.edges();

		// Non-bus graph edges are mapped first: between two hubs the original layout edge is
		// reused, otherwise a new layout edge is created.
		while (ec.ok()) {
			Edge e = ec.edge();
			Node2 n1 = (Node2) layoutNodes.get(e.source());
			Node2 n2 = (Node2) layoutNodes.get(e.target());

			if (!wrapper.isBusEdge(e)) {
				Edge g;

				if (grid.isHub(n1) && grid.isHub(n2)) {
					g = (Edge) sourceEdges.get(e);
				} else {
					g = layout.createEdge(n1, n2);
				}

				originals.set(g, e);
				layoutEdges.set(e, g);
				order.setInt(g, edgeIndex.getInt(e));
			}

			ec.next();
		}

		// Bus edges come in a second pass so that, when a bus edge's twin is a non-bus edge, the
		// twin's layout edge already exists for mapEdge.
		ec = graph.edges();

		while (ec.ok()) {
			Edge e = ec.edge();
			Node2 n1 = (Node2) layoutNodes.get(e.source());
			Node2 n2 = (Node2) layoutNodes.get(e.target());

			if (wrapper.isBusEdge(e)) {
				Edge g = layout.createEdge(n1, n2);
				grid.markInserted(g);
				grid.mapEdge(g, (Edge) layoutEdges.get(wrapper.getTwin(e)));
				originals.set(g, e);
				layoutEdges.set(e, g);
				order.setInt(g, edgeIndex.getInt(e));
			}

			ec.next();
		}

		// A layout edge with no graph counterpart is hidden, for example an original edge whose
		// path was split at a joint or crossing and is now carried by created edges.
		EdgeGroup orphans = new EdgeGroup();
		ec = layout.edges();

		while (ec.ok()) {
			Edge e = ec.edge();

			if (originals.get(e) == null) {
				orphans.add(e);
				layout.hideEdge(e);
			}

			ec.next();
		}

		// Record the chains of edges leading from one hub to the next
		nc = layout.nodes();

		while (nc.ok()) {
			Node2 n = nc.node();

			if (grid.isHub(n)) {
				EdgeCursor out = n.outEdges();

				while (out.ok()) {
					Edge e = out.edge();

					// A chain starts at a hub's non-bus out edge leading to a non-hub node. At
					// each such node it follows the out edge derived from the same original layout
					// edge until it reaches a hub. For hub A, joint J and hub B, this records A-J,
					// J-B as the path of the original edge A-B, with offset 0.
					if (!grid.isBusEdge(e) && !grid.isHub(e.target())) {
						EdgeGroup chain = new EdgeGroup();
						Edge source = (Edge) sourceEdges.get(originals.get(e));

						while (!grid.isHub(e.target())) {
							Node2 m = e.target();
							chain.add(e);
							EdgeCursor next = m.outEdges();

							while (next.ok()) {
								e = next.edge();

								if (sourceEdges.get(originals.get(e)) == source) {
									break;
								}

								next.next();
							}
						}

						chain.add(e);
						grid.setPath(source, chain.toEdgeArray());
						grid.setPathOffset(source, chain, 0);
					}

					out.next();
				}
			}

			nc.next();
		}

		// Out edges are sorted by the index their graph edge had at its node, so each layout node
		// keeps the graph's edge order.
		EdgeOrder edgeOrder = new EdgeOrder(order);
		nc = layout.nodes();

		while (nc.ok()) {
			nc.node().sortOutEdges(edgeOrder);
			nc.next();
		}

		// The graph's root owner carries over as the owner of the layout edge made from that
		// owner's first edge.
		if (wrapper.getRoot() != null) {
			grid.clearRoot();
			Edge e = wrapper.getRoot().edges().edge();
			grid.setRoot(grid.getOwner((Edge) layoutEdges.get(e)));
		}

		// With relaxing on, each hub's out edges are followed through connectors whose cell lies
		// within the hub's corner cells, resolving each one. The final edge takes the last
		// connector's point as its source and the point taken from that connector's other edge as
		// its target, and its twin is updated to match.
		if (relaxed) {
			// Move edge ends over connectors that lie inside the hub's corners
			nc = layout.nodes();

			while (nc.ok()) {
				Node2 n = nc.node();

				if (grid.isHub(n)) {
					// The loop walks a copy of the out edges taken before any connector in the
					// loop is resolved.
					EdgeCursor ec2 = new EdgeGroup(n.outEdges()).edges();

					while (ec2.ok()) {
						Edge e = ec2.edge();
						Point2D2 a = null;
						Point2D2 b = null;
						Cell[] corners = (Cell[]) cornerMap.get(n);

						while (grid.isConnector(e.target())) {
							Node2 other = e.target();
							Cell os = (Cell) groupNodes.get(other);

							if (!router.contains(corners, os)) {
								break;
							}

							b = layout.getAbsoluteSourcePoint(e == other.firstInEdge() ? other.lastEdge() : other.firstInEdge());
							e = grid.resolveConnector(other);

							// The resolved edge is turned to its twin when it does not start at n,
							// so e keeps leaving the hub.
							if (e.source() != n) {
								e = grid.getTwin(e);
							}

							a = router.toPoint(os);
						}

						if (a != null) {
							layout.setAbsoluteSourcePoint(e, a);
							layout.setAbsoluteTargetPoint(grid.getTwin(e), a);
						}

						if (b != null) {
							layout.setAbsoluteTargetPoint(e, b);
							layout.setAbsoluteSourcePoint(grid.getTwin(e), b);
						}

						ec2.next();
					}
				}

				nc.next();
			}
		} else {
			// Without relaxing, every connector is resolved and no end points are moved.
			nc = layout.nodes();

			while (nc.ok()) {
				Node2 current = nc.node();

				if (grid.isConnector(current)) {
					grid.resolveConnector(current);
				}

				nc.next();
			}
		}

		graph.disposeNodeMap(graphCells);
		graph.disposeNodeMap(layoutNodes);
		graph.disposeEdgeMap(graphSegments);
		graph.disposeEdgeMap(sourceEdges);
		graph.disposeEdgeMap(edgeIndex);
		graph.disposeEdgeMap(layoutEdges);

		layout.disposeNodeMap(groupNodes);
		layout.disposeNodeMap(cornerMap);

		// Nodes hidden for sharing a cell are unhidden here; after the loops below, the temp edges
		// are left hidden for onBegin to route.
		nc = bounds.nodes();

		while (nc.ok()) {
			layout.unhideNode(nc.node());
			nc.next();
		}

		ec = temp.edges();

		while (ec.ok()) {
			layout.unhideEdge(ec.edge());
			ec.next();
		}

		layout.disposeEdgeMap(segmentLists);
		layout.disposeEdgeMap(order);
		layout.disposeEdgeMap(originals);

		ec = temp.edges();

		while (ec.ok()) {
			layout.hideEdge(ec.edge());
			ec.next();
		}

		wrapper.dispose();
	}

	@Override
	public void onEnd() {
		grid.reset();
		grid.dispose();
	}

	private static Object groupSegments(
			Point2D2[] points,
			Grid traversalFactory,
			Map groupMap,
			Map processed,
			Set active,
			ArrayList queue) {
		if (points.length == 2) {
			return null;
		}

		Cell g0 = nodeFromPoint(points[0], traversalFactory);
		Cell g1 = nodeFromPoint(points[1], traversalFactory);
		Segment out = traversalFactory.segment(g0, g1);
		boolean onLine = false;

		if (points.length > 2) {
			onLine = traversalFactory.isCollinear(g0, g1, nodeFromPoint(points[2], traversalFactory));
		}

		ArrayList list = onLine ? (ArrayList) groupMap.get(g0) : (ArrayList) processed.get(g0);

		if (list == null) {
			list = new ArrayList();
			list.add(out);

			if (onLine) {
				groupMap.put(g0, list);
			} else {
				processed.put(g0, list);
			}

			if (!active.add(g0)) {
				return out;
			}

			queue.add(g0);
			return out;
		}

		if (traversalFactory.isParallel(((Segment) list.get(0)).direction(), g0, g1)) {
			list.add(out);
		}

		return out;
	}

	private static Cell nodeFromPoint(Point2D2 p, Grid traversalFactory) {
		return nodeAt(p.getX(), p.getY(), traversalFactory);
	}

	/**
	 * Point-to-cell lookups in this class go through here, using the grid's cellAt.
	 */
	private static Cell nodeAt(double x, double y, Grid traversalFactory) {
		return traversalFactory.cellAt(x, y);
	}
}
