/*
 * Stage that lays out a graph while a marked set of nodes sits out, then places each marked node
 * at the mean centre of its placed neighbours. The delegate runs with the marked nodes hidden, and
 * the bounding box of the other nodes gives a fallback centre. Stored sizes are applied, and with
 * grouping, group nodes are placed from their content. The remaining marked nodes leave a priority
 * queue with the best-connected first, and each placement makes its neighbours cheaper. Edges that
 * touch marked nodes may then be reset.
 */
package app.layout;

import java.awt.geom.Rectangle2D;

import layout.group.Guide;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.util.GraphHider;
import app.util.queue.NodePriorityQueue;
import app.util.queue.Queue;
import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Point2D2;

public class PlaceNodesAtBarycenterStage extends DelegatingLayoutStage {
	/**
	 * When true, the path of each edge with an affected end is reset after placement.
	 */
	private boolean rerouteEdges = true;
	/**
	 * Passed to BusRouteGeometry.resetPath when edges are reset.
	 */
	private boolean keepEdgeOffsets = false;
	/**
	 * Enables grouping-aware placement, which is used only when Guide.isFlat reports group
	 * structure in the layout.
	 */
	private boolean avoidOverlap = true;
	/**
	 * Key for a node map whose boolean marks the nodes to place; without that map, the stage just
	 * runs its delegate.
	 */
	public static final Object affectedNodesKey = "y.layout.PlaceNodesAtBarycenterStage.AFFECTED_NODES_DPKEY";
	/**
	 * Key for an optional node map that gives a Bounds size to apply to each affected node before
	 * it is placed.
	 */
	public static final Object affectedNodesSizeKey = "y.layout.PlaceNodesAtBarycenterStage.AFFECTED_NODES_SIZE_DPKEY";

	public PlaceNodesAtBarycenterStage() {
	}

	public PlaceNodesAtBarycenterStage(Keys layouter) {
		super(layouter);
	}

	public boolean canLayout(AbstractGraphLayout layout) {
		return this.canLayoutDelegate(layout);
	}

	public boolean getRerouteEdges() {
		return this.rerouteEdges;
	}

	public void setRerouteEdges(boolean reroute) {
		this.rerouteEdges = reroute;
	}

	public boolean getKeepEdgeOffsets() {
		return this.keepEdgeOffsets;
	}

	public void setKeepEdgeOffsets(boolean keep) {
		this.keepEdgeOffsets = keep;
	}

	public boolean getAvoidOverlap() {
		return this.avoidOverlap;
	}

	public void setAvoidOverlap(boolean doAvoidOverlap) {
		this.avoidOverlap = doAvoidOverlap;
	}

	public void doLayout(AbstractGraphLayout layout) {
		NodeMap affected = layout.getDataProvider(affectedNodesKey);
		if(affected == null) {
			this.doLayoutDelegate(layout);
			return;
		}

		GraphHider hider = new GraphHider(layout);
		NodeCollection an = new NodeCollection();
		NodeCursor nc = layout.nodes();

		// hide the affected nodes while the delegate lays out the rest
		while(nc.ok()) {
			Node2 laidOut = nc.node();
			if(affected.getBool(laidOut)) {
				an.add(laidOut);
				hider.hide(laidOut);
			}

			nc.next();
			if(AbstractGraphLayout.guard != 0) {
				break;
			}
		}

		this.doLayoutDelegate(layout);
		// The bounds are taken while the affected nodes are still hidden, so the fallback is the
		// centre of the nodes the delegate laid out.
		Rectangle2D bb = BusRouteGeometry.getBounds(layout, layout.nodes());
		Point2D2 fallBack = new Point2D2(bb.getCenterX(), bb.getCenterY());
		hider.unhideAll();
		NodeMap sizes = layout.getDataProvider(affectedNodesSizeKey);
		if(sizes != null) {
			nc = an.nodes();

			while(nc.ok()) {
				Node2 node = nc.node();
				Bounds size = (Bounds)sizes.get(node);
				// A node with no stored size keeps its current size.
				if(size != null) {
					layout.setSize(node, size);
				}

				nc.next();
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			}
		}

		Guide grouping = null;
		if(this.avoidOverlap && !Guide.isFlat(layout)) {
			grouping = new Guide(layout);
		}

		if(grouping != null) {
			// Group nodes are placed first, each after its children, and affected groups are then
			// clamped inside their parents before ordinary nodes are queued.
			placeNodeGroup(grouping.getRoot(), layout, grouping, affected, fallBack);
			placeAffectedNodes(layout, grouping, affected);
		}

		int nodeCount = layout.nodeCount();
		Queue queue = new NodePriorityQueue(layout);
		nc = an.nodes();

		// nodes with more already placed neighbours get a lower priority and are placed first
		while(nc.ok()) {
			Node2 node = nc.node();
			// Group nodes were placed by the grouping pass and are not queued again.
			if(grouping == null || !grouping.isGroupNode(node)) {
				int placedNeighbors = 0;
				NodeCursor neighbors = node.neighbors();

				while(neighbors.ok()) {
					if(!affected.getBool(neighbors.node())) {
						++placedNeighbors;
					}

					neighbors.next();
					if(AbstractGraphLayout.guard != 0) {
						break;
					}
				}

				// Priority is the node count minus placed neighbours: in a 10-node graph, a node
				// with 3 placed neighbours gets 7 and leaves the queue before a node with 1 placed
				// neighbour, which gets 9.
				queue.add(node, nodeCount - placedNeighbors);
			}

			nc.next();
			if(AbstractGraphLayout.guard != 0) {
				break;
			}
		}

		while(!queue.isEmpty()) {
			Node2 node = queue.removeMin();
			Point2D2 barycenter = computeBarycenter(node, layout, queue, grouping);
			// A node with no placed neighbour goes to the fallback centre.
			layout.setCenter(node, barycenter == null?fallBack:barycenter);
			NodeCursor neighbors = node.neighbors();

			while(neighbors.ok()) {
				Node2 neighbor = neighbors.node();
				// Placing this node gives each still-queued affected neighbour one more placed
				// neighbour, so that neighbour's priority drops by one.
				if(queue.contains(neighbor) && affected.getBool(neighbor)) {
					queue.setPriority(neighbor, queue.getPriority(neighbor) - 1);
				}

				neighbors.next();
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			}
		}

		if(this.rerouteEdges) {
			EdgeCursor ec = layout.edges();

			while(ec.ok()) {
				Edge edge = ec.edge();
				if(AbstractGraphLayout.guard != 0) {
					return;
				}

				if(affected.getBool(edge.source()) || affected.getBool(edge.target())) {
					BusRouteGeometry.resetPath(layout, edge, this.keepEdgeOffsets);
				}

				ec.next();
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			}
		}

		if(grouping != null) {
			// Grouping data is disposed only at the end, because computeBarycenter still reads
			// parents during the queue loop.
			grouping.dispose();
		}
	}

	/**
	 * Averages the centres of neighbours no longer in the queue, so already-placed affected nodes
	 * count as well as unaffected ones. Neighbours at (0,0) and (4,2) give (2,1), and no such
	 * neighbour gives null. With a parent group, the point is clamped into the region of the
	 * parent that keeps the node inside it, and a null point becomes the centre of that region.
	 */
	private static Point2D2 computeBarycenter(Node2 node, AbstractGraphLayout layout, Queue tovisit, Guide grouping) {
		int count = 0;
		double centerX = 0.0D;
		double centerY = 0.0D;
		NodeCursor nc = node.neighbors();

		while(nc.ok()) {
			Node2 neighbor = nc.node();
			if(!tovisit.contains(neighbor)) {
				++count;
				centerX += layout.getCenterX(neighbor);
				centerY += layout.getCenterY(neighbor);
			}

			nc.next();
			if(AbstractGraphLayout.guard != 0) {
				break;
			}
		}

		Point2D2 barycenter = count == 0?null:new Point2D2(centerX / (double)count, centerY / (double)count);
		Node2 parent = grouping == null?null:grouping.getParent(node);
		if(parent != null) {
			Bounds size = layout.getSize(node);
			return clampPointToBox(barycenter, computeNodeBox(layout.getBoundingBox(parent), size));
		}

		return barycenter;
	}

	/**
	 * Recursively places affected group nodes after their children and returns how many centres
	 * fed the result. An affected group sums the unaffected ends of its grouping incoming and
	 * outgoing edges and its unaffected neighbours outside the group. Then each child group adds
	 * its centre weighted by its own count, and each unaffected child adds its centre once. A null
	 * n counts as unaffected, so only its children are visited.
	 */
	private static int placeNodeGroup(Node2 n, AbstractGraphLayout layout, Guide grouping, NodeMap affected, Point2D2 fallBack) {
		int count = 0;
		double centerX = 0.0D;
		double centerY = 0.0D;
		boolean nIsAffected = n != null && affected.getBool(n);
		if(nIsAffected) {
			EdgeCursor ec = grouping.getIncomingEdges(n).edges();

			while(ec.ok()) {
				Edge edge = ec.edge();
				if(!affected.getBool(edge.source())) {
					++count;
					centerX += layout.getCenterX(edge.source());
					centerY += layout.getCenterY(edge.source());
				}

				ec.next();
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			}

			ec = grouping.getOutgoingEdges(n).edges();

			while(ec.ok()) {
				Edge edge = ec.edge();
				if(!affected.getBool(edge.target())) {
					++count;
					centerX += layout.getCenterX(edge.target());
					centerY += layout.getCenterY(edge.target());
				}

				ec.next();
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			}

			ec = n.edges();

			while(ec.ok()) {
				Edge edge = ec.edge();
				Node2 opposite = edge.opposite(n);
				// Self-loops, affected ends and the group's own children are skipped here, since
				// children are handled in the child loop below.
				if(!edge.isSelfLoop() && !affected.getBool(opposite) && grouping.getParent(opposite) != n) {
					++count;
					centerX += layout.getCenterX(opposite);
					centerY += layout.getCenterY(opposite);
				}

				ec.next();
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			}
		}

		NodeCursor nc = grouping.getChildren(n).nodes();

		while(nc.ok()) {
			Node2 child = nc.node();
			if(grouping.isGroupNode(child)) {
				// a group counts with the weight of everything it was placed from
				int childCount = placeNodeGroup(child, layout, grouping, affected, fallBack);
				count += childCount;
				// A child group with count 3 at x = 10 adds 30 to centerX and 3 to count, as if
				// its three sources had been added one by one.
				centerX += layout.getCenterX(child) * (double)childCount;
				centerY += layout.getCenterY(child) * (double)childCount;
			} else if(!affected.getBool(child)) {
				++count;
				centerX += layout.getCenterX(child);
				centerY += layout.getCenterY(child);
			}

			nc.next();
			if(AbstractGraphLayout.guard != 0) {
				break;
			}
		}

		if(nIsAffected) {
			// An affected group with nothing placed to average goes to the fallback centre.
			if(count == 0) {
				layout.setCenter(n, fallBack);
			} else {
				layout.setCenter(n, new Point2D2(centerX / (double)count, centerY / (double)count));
			}
		}

		return count;
	}

	/**
	 * Returns the region where a node of size addOn may put its centre and still lie inside inner:
	 * the inner box shrunk by the node size, on the same centre. An inner box of 100x60 at (0,0)
	 * with a 20x10 node gives a region at (10,5) of size 80x50; a node larger than inner gets a
	 * zero-size region at the centre.
	 */
	private static DoubleRect computeNodeBox(DoubleRect inner, Bounds addOn) {
		double adXOff = Math.max(0.0D, inner.getWidth() - addOn.getWidth());
		double adYOff = Math.max(0.0D, inner.getHeight() - addOn.getHeight());
		double centerX = inner.getX() + inner.getWidth() * 0.5D;
		double centerY = inner.getY() + inner.getHeight() * 0.5D;
		return new DoubleRect(centerX - adXOff * 0.5D, centerY - adYOff * 0.5D, adXOff, adYOff);
	}

	/**
	 * Walks the group tree below the root through a work list and moves each affected group that
	 * has a parent so its centre lies in the region computeNodeBox allows inside that parent.
	 */
	private static void placeAffectedNodes(AbstractGraphLayout layout, Guide grouping, NodeMap affected) {
		Node2 root = grouping.getRoot();
		NodeCollection open = new NodeCollection(grouping.getChildren(root));

		while(!open.isEmpty()) {
			Node2 currentNode = open.popNode();
			if(grouping.isGroupNode(currentNode)) {
				Node2 base = grouping.getParent(currentNode);
				if(affected.getBool(currentNode) && base != null) {
					Bounds currentBounds = layout.getSize(currentNode);
					DoubleRect baseBounds = layout.getBoundingBox(base);
					DoubleRect nodeBox = computeNodeBox(baseBounds, currentBounds);
					Point2D2 currentLocation = layout.getCenter(currentNode);
					Point2D2 clampedLocation = clampPointToBox(currentLocation, nodeBox);
					layout.setCenter(currentNode, clampedLocation);
				}

				// Children are added only for group nodes, so popped leaf nodes end their branch.
				open.addAll(grouping.getChildren(currentNode));
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			}
		}

	}

	/**
	 * Clamps each coordinate separately into nodeBox, so with a box at (10,5) of size 80x50 the
	 * point (0,40) becomes (10,40). A null box leaves the point unchanged, and a null point yields
	 * the box centre.
	 */
	private static Point2D2 clampPointToBox(Point2D2 currentLocation, DoubleRect nodeBox) {
		if(nodeBox == null) {
			return currentLocation;
		} else if(currentLocation == null) {
			return new Point2D2(nodeBox.getX() + nodeBox.getWidth() * 0.5D, nodeBox.getY() + nodeBox.getHeight() * 0.5D);
		} else {
			double x = currentLocation.getX();
			if(currentLocation.getX() < nodeBox.getX()) {
				x = nodeBox.getX();
			} else if(currentLocation.getX() > nodeBox.getX() + nodeBox.getWidth()) {
				x = nodeBox.getX() + nodeBox.getWidth();
			}

			double y = currentLocation.getY();
			if(currentLocation.getY() < nodeBox.getY()) {
				y = nodeBox.getY();
			} else if(currentLocation.getY() > nodeBox.getY() + nodeBox.getHeight()) {
				y = nodeBox.getY() + nodeBox.getHeight();
			}

			return new Point2D2(x, y);
		}
	}
}
