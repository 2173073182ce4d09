/*
 * Finds nodes with several parents, gathers those parents into groups keyed by one chosen parent,
 * and lets tree placement treat each group as one unit. The constructor builds the groups at once,
 * so groups, fixedNodes, processed and the extra anchor node reflect the graph as it was at that
 * moment. reset undoes this work, removing the anchor and restoring the saved layoutGroupKey data.
 * During placement, computeBounds and placeGroup mark a group in the shared GraphHider, use it,
 * then call clearNode on every member except its key. Separately, groupEquivalent and checkLayout
 * collapse nodes with identical neighbours and group before running a tree check.
 */
package app.layout.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.layout.AbstractGraphLayout;
import app.layout.EdgeRoute;
import app.layout.ItemKey;
import app.layout.LabelLayoutKeys;
import layout.group.GroupingDataKeys;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Edge;
import app.graph.IntMap;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.Node2;
import app.util.GraphHider;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.algo.TreeUtil;

class LayoutEngine {
	/**
	 * Maps each group key to a NodeCollection of all parents of one multi-parent node, the key
	 * included; computeBounds and placeGroup read this collection without a null check, so the
	 * node they get must be a key here.
	 */
	private final Map groups = new HashMap();

	/**
	 * Every parent that joined any group, keys included; isMarked reads this set.
	 */
	private final Set fixedNodes = new HashSet();

	/**
	 * Not filled here; reset clears it and getCache hands it out.
	 */
	private final HashMap cache = new HashMap();

	private final GraphHider engine;

	/**
	 * Every node the buildGroups cursor reached, mapped to TRUE; resolveRepresentative treats any
	 * node missing from it as one added afterwards.
	 */
	private final Map processed = new HashMap();

	/**
	 * Extra offset per node, added to measured positions in computeBounds; it is filled only
	 * through getWeights, and reset does not clear it.
	 */
	private final Map weights;

	/**
	 * The single extra node created when some group key has no in-edges; null otherwise.
	 */
	private Node2 anchor;

	/**
	 * The layoutGroupKey map found before buildGroups replaced it with a LayoutGroupProvider;
	 * reset puts it back.
	 */
	private NodeMap savedValue;

	public LayoutEngine(AbstractGraphLayout layout) {
		engine = new GraphHider(layout);
		anchor = null;
		weights = new HashMap();
		// engine must exist before this call, because buildGroups ends with engine.fixGroups.
		this.buildGroups(layout);
	}

	NodeCursor getLayoutRoot() {
		return engine.getNodeCursor();
	}

	EdgeCursor getEdges() {
		return engine.getEdgeCursor();
	}

	/**
	 * Returns a fresh NodeData when the owner is null, the map is absent or the node has no entry;
	 * that object is stored nowhere, so changes to it are lost.
	 */
	static NodeData getNodeData(Node2 node) {
		NodeMap group = node.getOwner() == null ? null
				: node.getOwner().getData(PlacementContext.DATA_KEY);
		if (group != null && group.get(node) != null) {
			return (NodeData) group.get(node);
		} else {
			return new NodeData();
		}
	}

	/**
	 * Collects the parents of each node that has more than one into a group keyed by the source of
	 * its first in-edge, and hides all members except that key.
	 */
	public void buildGroups(AbstractGraphLayout layout) {
		Set visited = new HashSet();
		NodeCollection representatives = new NodeCollection();
		for (NodeCursor nc = layout.nodes(); nc.ok(); nc.next()) {
			Node2 current = nc.current();
			// Only unvisited nodes with more than one in-edge start a group, keyed by the source of
			// their first in-edge; all parents become fixed, and all but the key become
			// representatives.
			if (visited.add(current) && current.inDegree() > 1) {
				// Example: if D has in-edges from A and then B, the key is A, B becomes a
				// representative, both are fixed, and groups maps A to {A, B}.
				Node2 name = current.firstInEdge().getSourceNode();
				for (NodeCursor adj = current.predecessors(); adj.ok(); adj
						.next()) {
					Node2 child = adj.current();
					if (child != name) {
						visited.add(child);
						representatives.add(child);
					}
					this.fixedNodes.add(child);
				}

				// Successors of the key are marked visited so they do not start a second group
				// for the same key.
				for (NodeCursor preds = name.successors(); preds.ok(); preds
						.next()) {
					visited.add(preds.current());
				}

				if (name.inDegree() == 0) {
					// The extra node is linked to every parent and kept in anchor so reset can
					// remove it; one extra node serves all such groups.
					if (anchor == null) {
						anchor = layout.createNode();
					}
					for (NodeCursor outgoing = current.predecessors(); outgoing
							.ok(); outgoing.next()) {
						Node2 successor = outgoing.current();
						layout.createEdge(anchor, successor);
					}

					// Marking the anchor visited keeps it from starting a group if the cursor
					// reaches it later.
					visited.add(anchor);
					// Only the first replacement saves the original map, so a later group cannot
					// overwrite savedValue with the provider; without layoutGroupKey data no
					// provider is installed.
					if (savedValue == null && layout.getData(GroupingDataKeys.layoutGroupKey) != null) {
						savedValue = layout
								.getData(GroupingDataKeys.layoutGroupKey);
						layout.setData(GroupingDataKeys.layoutGroupKey,
								new LayoutGroupProvider(this));
					}
				}

				this.groups.put(name, new NodeCollection(current.predecessors()));
			}

			// Recorded for every node the cursor reaches, whether or not it starts a group.
			this.processed.put(current, Boolean.TRUE);
		}

		// Called once, with the non-key parents of every group collected together.
		engine.fixGroups(representatives);
	}

	/**
	 * Runs the tree test after groupEquivalent has passed each duplicate to a temporary hider's
	 * clearNode, and releases that hider before returning; compressed is null, so no mapping is
	 * kept.
	 */
	public static boolean checkLayout(AbstractGraphLayout layout) {
		GraphHider test = new GraphHider(layout);
		groupEquivalent(layout, test, null);
		boolean valid = TreeUtil.isValid(layout);
		test.release();
		return valid;
	}

	/**
	 * Finds nodes with identical neighbourhood and group and keeps only the
	 * first of each such set.
	 */
	static void groupEquivalent(AbstractGraphLayout layout,
			GraphHider detection, IntMap compressed) {
		Map vertices = new HashMap();
		ArrayList groupMaps = new ArrayList();
		// Without group data every groupType is null, so nodes match on neighbourhood alone.
		NodeMap groupMap = layout.getData(GroupingDataKeys.groupKey);
		for (NodeCursor nodes = layout.nodes(); nodes.ok(); nodes.next()) {
			Node2 node = nodes.current();
			// Nodes with no edges are never merged.
			if (node.degree() > 0) {
				Object groupType = groupMap == null ? null : groupMap
						.get(node);
				OrderKey vertexKey = new OrderKey(node.successors(),
						node.predecessors(), groupType);
				NodeCollection vertex = (NodeCollection) vertices
						.get(vertexKey);
				if (vertex == null) {
					vertex = new NodeCollection();
					// groupMaps keeps keys in first-seen order, so the node kept from each set is
					// the first one the node cursor reached.
					groupMaps.add(vertexKey);
					vertices.put(vertexKey, vertex);
				}

				vertex.add(node);

			}
		}
		int i = 0;
		while (i < groupMaps.size()) {
			OrderKey vertexKey = (OrderKey) groupMaps.get(i);
			// Because of the break, the body runs at most once, acting as a test for sets of two
			// or more.
			for (NodeCollection vertex = (NodeCollection) vertices
					.get(vertexKey); vertex.size() > 1;) {
				NodeCursor j = vertex.cursor();
				Node2 first = j.current();
				if (compressed != null) {
					// Example: for the set {B, C, E}, compressed gets B→B, C→B and E→B, and
					// clearNode is called on C and E.
					compressed.put(first, first);
				}

				j.next();
				while (j.ok()) {
					Node2 member = j.current();
					if (compressed != null) {
						compressed.put(member, first);
					}

					detection.clearNode(member);
					j.next();
				}

				break;
			}

			i++;
		}

	}

	Point2D2 getWeight(Node2 node) {
		return weights.containsKey(node) ? (Point2D2) weights
				.get(node) : Point2D2.ORIGIN;
	}

	/**
	 * Returns the box covering every member of the group keyed by operationBaseNode, with each
	 * ItemKey margin, node labels when newSpaceInit is set, and labels of nearby edges when
	 * newSpace is set. The key sits at its measured offset plus its weight; other members keep
	 * their layout coordinates shifted by the key's offset and weight.
	 */
	public DoubleRect computeBounds(AbstractGraphLayout layout,
			Node2 operationBaseNode, Node2 placementCursor,
			LayoutResult currentLayout, boolean newSpaceInit,
			boolean newSpace, Set associatedNodes, NodeMap groupMap) {
		NodeMap layoutInfo = layout
				.getData(LabelLayoutKeys.nodeLabelKey);
		NodeMap edgeLayoutInfo = layout
				.getData(LabelLayoutKeys.edgeLabelKey);
		NodeCollection group = (NodeCollection) groups.get(operationBaseNode);
		// Starting from the extreme values lets the first member set all four bounds; a group
		// always has at least two members, since it came from a node with in-degree above one.
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -(Double.MAX_VALUE);
		double maxY = -(Double.MAX_VALUE);

		for (NodeCursor member = group.cursor(); member.ok(); member.next()) {
			Node2 node = member.current();
			double x;
			double y;
			if (node == operationBaseNode) {
				Point2D2 w = this.measureNode(layout, placementCursor,
						currentLayout, groupMap, node);
				Point2D2 w1 = this.getWeight(node);
				x = w.getX() + w1.getX();
				y = w.getY() + w1.getY();
			} else {
				Point2D2 w = this.measureNode(layout, placementCursor,
						currentLayout, groupMap, operationBaseNode);
				Point2D2 w1 = this.getWeight(operationBaseNode);
				x = layout.getX(node) + w.getX() + w1.getX();
				y = layout.getY(node) + w.getY() + w1.getY();
			}

			double width = layout.getWidth(node);
			double height = layout.getHeight(node);
			ItemKey key = ItemKey.forNode(layout, node);
			minX = Math.min(minX, x - key.left);
			maxX = Math.max(maxX, x + width + key.right);
			minY = Math.min(minY, y - key.top);
			maxY = Math.max(maxY, y + height + key.bottom);
			if (newSpaceInit && layoutInfo != null) {
				EdgeRoute[] nodeLabels = (EdgeRoute[]) layoutInfo.get(node);
				if (nodeLabels != null) {
					for (int i = 0; i < nodeLabels.length; i++) {
						DoubleRect bounds = nodeLabels[i].getGeometry().getBounds();
						// Node labels are placed relative to the node centre; e.g. x=10 and
						// width=20 give centre 20, and a label at x -5 with width 10 spans 15 to
						// 25.
						double ax = x + width * 0.5;
						double ay = y + height * 0.5;
						minX = Math.min(minX, ax + bounds.getX());
						maxX = Math.max(maxX,
								ax + bounds.getX() + bounds.getWidth());
						minY = Math.min(minY, ay + bounds.getY());
						maxY = Math.max(maxY,
								ay + bounds.getY() + bounds.getHeight());
					}

				}
			}
		}

		if (newSpace && edgeLayoutInfo != null) {
			// The group stays marked while edge labels are measured; at the end every member
			// except the key is cleared.
			this.engine.setGroupMarked(group, true);
			NodeCollection ownedNodes = new NodeCollection();
			Set affectedGroups = new HashSet();
			EdgeGroup ownedEdges = new EdgeGroup();
			Map delegates = new HashMap();
			EdgeCursor edges = operationBaseNode.edges();

			while (edges.ok()) {
				Edge edge = edges.current();
				boolean associated = associatedNodes.contains(edge
						.getSourceNode());
				// An associated source that is fixed is read as a group key: its members are
				// marked, mapped to it in delegates, and their adjacent edges are collected.
				if (associated && this.isMarked(edge.getSourceNode())) {
					Node2 groupKey = edge.getSourceNode();
					affectedGroups.add(groupKey);

					for (NodeCursor nc = ((NodeCollection) groups
							.get(groupKey)).cursor(); nc.ok(); nc
							.next()) {
						Node2 member = nc.current();
						ownedNodes.add(member);
						if (member != groupKey) {
							this.engine.setNodeMarked(member, true);
							delegates.put(member, groupKey);
						}
					}

					// ownedNodes accumulates across edges, so edges of groups found earlier are
					// added again.
					for (NodeCursor nc = ownedNodes.cursor(); nc
							.ok(); nc.next()) {
						for (EdgeCursor ec = nc.current()
								.adjacentEdges(); ec.ok(); ec
								.next()) {
							ownedEdges.add(ec.current());
						}
					}
				} else if (associated) {
					for (EdgeCursor ec = edge.getSourceNode()
							.adjacentEdges(); ec.ok(); ec.next()) {
						ownedEdges.add(ec.current());
					}
				}

				edges.next();
			}

			for (EdgeCursor ec = ownedEdges.cursor(); ec.ok(); ec
					.next()) {
				Edge ownedEdge = ec.current();
				Object k = edgeLayoutInfo.get(ownedEdge);
				Node2 source = ownedEdge.getSourceNode();
				EdgeRoute[] edgeLabels = (EdgeRoute[]) k;
				if (k != null) {
					for (int j = 0; j < edgeLabels.length; j++) {
						DoubleRect labelBounds = edgeLabels[j].getGeometry()
								.getBounds();
						Point2D2 w = this.measureNode(layout, placementCursor,
								currentLayout, groupMap, source);
						// A label's anchor depends on its source: a group key adds its own weight,
						// a hidden member adds its key's offset and weight, and any other source
						// uses its offset alone.
						boolean owner = affectedGroups.contains(source);
						double ax;
						double ay;
						if (owner) {
							Point2D2 extraWeight = this.getWeight(source);
							ax = w.getX() + extraWeight.getX();
							ay = w.getY() + extraWeight.getY();
						} else if (this.isMarked(source)) {
							// hidden group member: offset by the node that represents it
							Node2 owningNode = (Node2) delegates
									.get(source);
							Point2D2 ownerPosition = this.measureNode(layout,
									placementCursor, currentLayout,
									groupMap, owningNode);
							Point2D2 ownerWeight = this.getWeight(owningNode);
							ax = w.getX() + ownerPosition.getX() + ownerWeight.getX();
							ay = w.getY() + ownerPosition.getY() + ownerWeight.getY();
						} else {
							ax = w.getX();
							ay = w.getY();
						}

						minX = Math.min(minX, ax + labelBounds.getX());
						maxX = Math.max(maxX,
								ax + labelBounds.getX() + labelBounds.getWidth());
						minY = Math.min(minY, ay + labelBounds.getY());
						maxY = Math.max(maxY,
								ay + labelBounds.getY() + labelBounds.getHeight());
					}
				}
			}

			// Keys in affectedGroups stay; their other members are passed to clearNode.
			if (!ownedNodes.isEmpty()) {
				for (NodeCursor nc = ownedNodes.cursor(); nc.ok(); nc
						.next()) {
					Node2 owned = nc.current();
					if (!affectedGroups.contains(owned)) {
						this.engine.clearNode(owned);
					}
				}
			}

			// Only the base node of the measured group is left uncleared.
			for (NodeCursor nc = group.cursor(); nc.ok(); nc
					.next()) {
				Node2 member = nc.current();
				if (member != operationBaseNode) {
					this.engine.clearNode(member);
				}
			}
		}

		return new DoubleRect(minX, minY, maxX - minX, maxY
				- minY);
	}

	private Point2D2 measureNode(AbstractGraphLayout layout,
			Node2 placementCursor, LayoutResult currentLayout,
			NodeMap groupMap, Node2 node) {
		return CellPlacer.computeOffset(node, placementCursor, layout,
				currentLayout, groupMap, this);
	}

	/**
	 * Chooses a PlacementConfig from the placer's type and wraps op in a GraphHolder with it; e.g.
	 * a LayoutRule with mode 3 gets NEAR_END, while mode 0 or any unrecognised placer gets
	 * DEFAULT.
	 */
	public NodePlacer wrapOperation(NodePlacer op) {
		PlacementConfig penalty;
		if (op instanceof AbstractNodePlacer) {
			penalty = ((AbstractNodePlacer) op).getConfig();
		} else if (op instanceof LayoutRule) {
			switch (((LayoutRule) op).getMode()) {
			case 1:
				penalty = PlacementConfig.NEAR_START;
				break;
			case 2:
				penalty = PlacementConfig.FULL;
				break;
			case 3:
				penalty = PlacementConfig.NEAR_END;
				break;
			default:
				penalty = PlacementConfig.DEFAULT;
				break;
			}
		} else if (op instanceof ConditionalPlacer) {
			penalty = ((ConditionalPlacer) op).isEnabled() ? PlacementConfig.DEFAULT
					: PlacementConfig.NEAR_END;
		} else {
			penalty = PlacementConfig.DEFAULT;
		}

		return new GraphHolder(this, op, penalty);
	}

	/**
	 * Leaves the graph without the anchor and with its original layoutGroupKey data; weights
	 * survives, and savedValue stays set, so a second reset writes it again.
	 */
	public void reset(AbstractGraphLayout layout) {
		engine.release();
		if (anchor != null) {
			layout.removeNode(anchor);
			anchor = null;
		}

		groups.clear();
		this.fixedNodes.clear();
		this.cache.clear();
		this.processed.clear();
		if (savedValue != null) {
			layout.setData(GroupingDataKeys.layoutGroupKey, savedValue);
		}

	}

	/**
	 * Acts only when the placed node has edges and is outside every group, and its parent (the
	 * resolved target of its first edge) is fixed; it then marks the parent's group, applies
	 * RouteAttr to the node, and clears every member except the parent.
	 */
	void placeGroup(LayoutResult placer, byte orientation, double direction,
			Object layoutLength, NodeMap additionalWeight,
			EdgeMap layer) {
		Node2 child = placer.getNode();
		Node2 parent = this.resolveRepresentative(
				child.firstEdge().getTargetNode(), false);
		if (child.degree() > 0 && this.isMarked(parent)
				&& !this.isMarked(child)) {
			NodeCollection group = (NodeCollection) groups.get(parent);
			this.engine.setGroupMarked(group, true);
			RouteAttr pl = new RouteAttr(child,
					(AbstractGraphLayout) child.getOwner());
			pl.apply(placer, orientation, direction, layoutLength, true,
					additionalWeight, layer);

			for (NodeCursor i = group.cursor(); i.ok(); i.next()) {
				Node2 member = i.current();
				if (member != parent) {
					this.engine.clearNode(member);
				}
			}

		}
	}

	/**
	 * Whether the node is the key of a group.
	 */
	boolean handles(Node2 node) {
		return groups.containsKey(node);
	}

	Point2D2 getPortOffset(Node2 node) {
		return getWeight(node);
	}

	Edge getParentEdge(Node2 node) {
		return findRepresentative(node);
	}

	public boolean isMarked(Node2 node) {
		return fixedNodes.contains(node);
	}

	/**
	 * With two or more edges, prefers one that leads into a group key and otherwise falls back to
	 * the first edge; with a single edge it returns that edge unchecked, and with none it returns
	 * null.
	 */
	Edge findRepresentative(Node2 successor) {
		if (successor.degree() < 1) {
			return null;
		} else if (successor.degree() < 2) {
			return successor.firstEdge();
		} else {
			for (EdgeCursor candidates = successor.adjacentEdges(); candidates
					.ok(); candidates.next()) {
				Edge candidate = candidates.current();
				if (groups.containsKey(candidate.getTargetNode())) {
					return candidate;
				}
			}

			return successor.firstEdge();
		}
	}

	/**
	 * True when the resolved target of the node's first edge is fixed; nodes without edges give
	 * false.
	 */
	public boolean hasGroupMember(Node2 node) {
		return node.degree() > 0
				&& fixedNodes.contains(this.resolveRepresentative(node
						.firstEdge().getTargetNode(), false));
	}

	/**
	 * Nodes seen by buildGroups map to themselves. A node added later maps to a neighbour: with
	 * recursive set, the source of its last edge; otherwise the target of its first edge when it
	 * has in-edges. Without such an edge it maps to itself.
	 */
	private Node2 resolveRepresentative(Node2 node, boolean recursive) {
		return !Boolean.TRUE.equals(processed.get(node)) ? (recursive ? (node
				.degree() > 0 ? node.lastEdge().getSourceNode()
				: node)
				: (node.inDegree() > 0 ? node.firstEdge()
						.getTargetNode() : node))
				: node;
	}

	/**
	 * Checks the target of the first edge, then every predecessor, against fixedNodes.
	 */
	public boolean hasMarkedNeighbor(Node2 group) {
		if (group.degree() > 0
				&& this.isMarked(group.firstEdge().getTargetNode())) {
			return true;
		} else {
			for (NodeCursor edges = group.predecessors(); edges.ok(); edges
					.next()) {
				if (this.isMarked(edges.current())) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * These static accessors return the live fields, not copies, so changes made through them
	 * change this engine's state.
	 */
	static Node2 getRootNode(LayoutEngine instance) {
		return instance.anchor;
	}

	static NodeMap getSavedValue(LayoutEngine instance) {
		return instance.savedValue;
	}

	static HashMap getCache(LayoutEngine instance) {
		return instance.cache;
	}

	static Map getGroups(LayoutEngine instance) {
		return instance.groups;
	}

	static GraphHider getEngine(LayoutEngine instance) {
		return instance.engine;
	}

	static Node2 resolveNode(LayoutEngine instance, Node2 nodeId,
			boolean outgoing) {
		return instance.resolveRepresentative(nodeId, outgoing);
	}

	static Map getProcessed(LayoutEngine instance) {
		return instance.processed;
	}

	static Map getWeights(LayoutEngine instance) {
		return instance.weights;
	}
}
