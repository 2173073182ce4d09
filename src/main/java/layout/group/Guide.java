package layout.group;

import java.util.HashMap;
import java.util.Map;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * The group hierarchy of a graph, read once from the GroupingDataKeys providers when the view is
 * built. The root of the hierarchy is null: top-level nodes have the parent null, and the children
 * of null are the top-level nodes. A graph without the three providers is flat, and then every
 * node is top-level.
 */
public class Guide {
	/**
	 * Tested by the loops of the group layouts; nothing here sets it.
	 */
	public static boolean interrupted;

	private final AbstractGraphLayout graph;
	private final Map parents = new HashMap();
	private final Map children = new HashMap();
	private final NodeMap groupFlags;

	public Guide(AbstractGraphLayout graph) {
		this.graph = graph;
		this.groupFlags = isFlat(graph) ? null : graph.getDataProvider(GroupingDataKeys.GROUP_KEY);
		Map nodesById = new HashMap();
		NodeMap ids = graph.getDataProvider(GroupingDataKeys.NODE_ID_KEY);
		NodeMap parentIds = graph.getDataProvider(GroupingDataKeys.PARENT_ID_KEY);
		if (this.groupFlags != null) {
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				Object id = ids.get(nc.node());
				if (id != null) {
					nodesById.put(id, nc.node());
				}
			}
		}
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node2 node = nc.node();
			Node2 parent = null;
			if (this.groupFlags != null) {
				Object parentId = parentIds.get(node);
				parent = parentId == null ? null : (Node2) nodesById.get(parentId);
				if (parent == node) {
					parent = null;
				}
			}
			this.parents.put(node, parent);
			NodeCollection siblings = (NodeCollection) this.children.get(parent);
			if (siblings == null) {
				siblings = new NodeCollection();
				this.children.put(parent, siblings);
			}
			siblings.add(node);
		}
	}

	/**
	 * True when the graph holds node ids, parent ids and group flags.
	 */
	public static boolean isEnabled(AbstractGraphLayout graph) {
		return !isFlat(graph);
	}

	/**
	 * True unless the graph holds node ids, parent ids and group flags.
	 */
	public static boolean isFlat(AbstractGraphLayout graph) {
		return graph.getDataProvider(GroupingDataKeys.NODE_ID_KEY) == null
			|| graph.getDataProvider(GroupingDataKeys.PARENT_ID_KEY) == null
			|| graph.getDataProvider(GroupingDataKeys.GROUP_KEY) == null;
	}

	public static boolean isGrouped(AbstractGraphLayout graph) {
		return !isFlat(graph);
	}

	public static boolean isActive(AbstractGraphLayout graph) {
		return isGrouped(graph);
	}

	public static boolean hasGuides(AbstractGraphLayout graph) {
		return isGrouped(graph);
	}

	/**
	 * True when the graph needs no group handling, that is when it is flat.
	 */
	public static boolean isHandled(AbstractGraphLayout graph) {
		return isFlat(graph);
	}

	public Node2 getRoot() {
		return null;
	}

	public Node2 rootGroup() {
		return getRoot();
	}

	/**
	 * The group the node belongs to, or null for a top-level node.
	 */
	public Node2 getParent(Node2 node) {
		return (Node2) this.parents.get(node);
	}

	public Node2 groupOf(Node2 node) {
		return getParent(node);
	}

	public Node2 next(Node2 node) {
		return getParent(node);
	}

	public boolean hasParent(Node2 node) {
		return getParent(node) != null;
	}

	/**
	 * A new list of the direct children of the group, in node order; null stands for the root.
	 */
	public NodeCollection getChildren(Node2 group) {
		NodeCollection members = (NodeCollection) this.children.get(group);
		return members == null ? new NodeCollection() : new NodeCollection(members);
	}

	public NodeCollection childrenOf(Node2 group) {
		return getChildren(group);
	}

	public NodeCollection membersOf(Node2 group) {
		return getChildren(group);
	}

	/**
	 * All nodes inside the group at any depth, parents before their children.
	 */
	public NodeCollection getDescendants(Node2 group) {
		NodeCollection result = new NodeCollection();
		NodeCollection open = getChildren(group);
		while (!open.isEmpty()) {
			Node2 node = open.popNode();
			result.add(node);
			open.addAll(getChildren(node));
		}
		return result;
	}

	/**
	 * A node marked as a group by the GROUP_KEY provider.
	 */
	public boolean isGroupNode(Node2 node) {
		return this.groupFlags != null && this.groupFlags.getBool(node);
	}

	public boolean isBlocked(Node2 node) {
		return isGroupNode(node);
	}

	public boolean isGuide(Node2 node) {
		return isGroupNode(node);
	}

	public boolean isGuided(Node2 node) {
		return isGroupNode(node);
	}

	public boolean isFixed(Node2 node) {
		return isGroupNode(node);
	}

	/**
	 * An edge that ends at a group node.
	 */
	public boolean isGroupEdge(Edge edge) {
		return isGroupNode(edge.source()) || isGroupNode(edge.target());
	}

	/**
	 * The edges that enter the group from outside: their target lies inside the group at any depth
	 * and their source does not, the group node itself counting as outside.
	 */
	public EdgeGroup getIncomingEdges(Node2 group) {
		EdgeGroup result = new EdgeGroup();
		for (EdgeCursor ec = this.graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			if (isInside(edge.target(), group) && !isInside(edge.source(), group)) {
				result.add(edge);
			}
		}
		return result;
	}

	public EdgeGroup incomingEdges(Node2 group) {
		return getIncomingEdges(group);
	}

	/**
	 * The edges that leave the group: their source lies inside the group at any depth and their
	 * target does not.
	 */
	public EdgeGroup getOutgoingEdges(Node2 group) {
		EdgeGroup result = new EdgeGroup();
		for (EdgeCursor ec = this.graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			if (isInside(edge.source(), group) && !isInside(edge.target(), group)) {
				result.add(edge);
			}
		}
		return result;
	}

	public EdgeGroup outgoingEdges(Node2 group) {
		return getOutgoingEdges(group);
	}

	/**
	 * True when the node lies below the group; every node lies below the root.
	 */
	private boolean isInside(Node2 node, Node2 group) {
		if (group == null) {
			return true;
		}
		for (Node2 parent = getParent(node); parent != null; parent = getParent(parent)) {
			if (parent == group) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the hierarchy; the view answers as for an empty graph afterwards.
	 */
	public void dispose() {
		this.parents.clear();
		this.children.clear();
	}

	public void finish() {
		dispose();
	}

	public void release() {
		dispose();
	}

	/**
	 * Same as {@link #isGroupNode(Node2)}.
	 */
	public boolean contains(Node2 node) {
		return isGroupNode(node);
	}

	/**
	 * True when the node lies in a group, that is when it is not top-level.
	 */
	public boolean isInGroup(Node2 node) {
		return getParent(node) != null;
	}

	/**
	 * True when both ends of the edge have the same parent.
	 */
	public boolean isInnerEdge(Edge edge) {
		return getParent(edge.source()) == getParent(edge.target());
	}

	/**
	 * The node itself or its ancestor whose parent is the group; null when the node does not lie
	 * below the group.
	 */
	public Node2 getRepresentative(Node2 node, Node2 group) {
		for (Node2 child = node; child != null; child = getParent(child)) {
			if (getParent(child) == group) {
				return child;
			}
		}
		return null;
	}

	public void close() {
		dispose();
	}
}
