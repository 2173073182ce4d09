/*
 * Prepares a layout graph for tree placement and builds the LayoutState that drives it. solve
 * follows a fixed order. It returns null when no node has an operation in the store. Otherwise it
 * gathers roots, regroups unmarked children under temporary helper nodes, gives each node a class
 * code, creates the state, and sets an operation for every node the state does not contain.
 * Finally it folds the helpers back into their parents. The pending list links assignModes to
 * applyPending.
 */
package app.layout.tree;

import java.util.HashSet;
import java.util.Set;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Group;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.algo.TreeUtil;
import app.util.Maps;

class LayoutSolver {
	/**
	 * Minimum number of children, all of them leaves, needed for class 2 or 5 in classifyNodes.
	 */
	private static final int DEPTH_LIMIT = 4;
	private final NodeCollection pending = new NodeCollection();
	private final PlacementContext nodeStore;

	LayoutSolver(PlacementContext nodeStore) {
		this.nodeStore = nodeStore;
	}

	LayoutState solve(AbstractGraphLayout layout) {
		if (!needsLayout((Graph) layout)) return null;
		NodeCollection roots = collectRoots(layout);
		IntMap modes = Maps.newIntMap();
		assignModes(layout, modes);
		IntMap classes = Maps.newIntMap();
		classifyNodes(layout, classes, modes);
		LayoutState state = new StateFactory().create(layout, roots, modes, classes, nodeStore);
		propagateMarks(layout, state);
		applyPending(layout);
		return state;
	}

	void release(LayoutState state, AbstractGraphLayout inputGraph) {
		if (state != null) {
			state.release();
		}
	}

	private boolean hasStore(Node2 node) {
		return nodeStore.operationOf(node) != null;
	}

	private boolean needsLayout(Graph graph) {
		for (NodeCursor nodes = graph.nodes(); nodes.valid(); nodes.next()) {
			if (hasStore(nodes.current())) {
				return true;
			}
		}

		return false;
	}

	private NodeCollection collectRoots(AbstractGraphLayout inputGraph) {
		NodeCollection acceptedRoots = new NodeCollection();
		// Gathers every node reachable from the tree root breadth-first, then keeps a node as a
		// root when it has an operation and its first predecessor is absent or has none.
		Node2 currentNode = TreeUtil.getRoot(inputGraph);
		NodeCollection allNodes = new NodeCollection();

		for (NodeCollection nodeDocs = new NodeCollection(currentNode);
				!nodeDocs.isEmpty();
				allNodes.add(currentNode)) {
			currentNode = nodeDocs.removeFirst();
			nodeDocs.addAll(currentNode.children());
		}


		for (NodeCursor nodeCursor = allNodes.cursor(); nodeCursor.valid(); nodeCursor.next()) {
			currentNode = nodeCursor.current();
			Node2 parentOfRoot = null;

			// A node of degree 0 has no edges, so no parent is looked up and it counts as a root
			// if it has an operation.
			if (currentNode.getDegree() != 0) {
				parentOfRoot = currentNode.predecessors().current();
			}

			if (hasStore(currentNode) && (parentOfRoot == null || !hasStore(parentOfRoot))) {
				acceptedRoots.add(currentNode);
			}
		}

		return acceptedRoots;
	}

	private void applyPending(AbstractGraphLayout inputGraph) {
		if (!pending.isEmpty()) {
			for (NodeCursor pendingNodes = pending.cursor(); pendingNodes.valid(); pendingNodes.next()) {
				Node2 pendingNode = pendingNodes.current();
				// Each helper's edges are reconnected to start at the parent it was hung under,
				// keeping their targets; once none are left, the helper node is removed.
				Node2 parent = pendingNode.parentEdge().getSource();
				Edge firstEdge = pendingNode.firstEdge();

				do {
					if (firstEdge == null) {
						inputGraph.removeNode(pendingNode);
						break;
					}

					Edge nextEdge = firstEdge.nextEdge();
					inputGraph.reconnect(firstEdge, parent, firstEdge.getTarget());
					firstEdge = nextEdge;
				} while (true);
			}
		}
	}

	private static boolean isMarked(Node2 node, NodeMap root) {
		// A missing map or an isolated node counts as unmarked.
		return root != null && node.getDegree() != 0 ? root.getBool(node) : false;
	}

	private void propagateMarks(AbstractGraphLayout layout, LayoutState state) {
		Group nodeMarks = null;
		NodeMap marksMap = layout.getNodeMap(SpanLayout.KEY);

		if (marksMap instanceof Group) {
			nodeMarks = (Group)marksMap;
		}

		for (NodeCursor nodes = layout.nodes(); nodes.valid(); nodes.next()) {
			Node2 node = nodes.current();

			if (!state.contains(node) && hasStore(node)) {
				int mode = state.get(node);
				NodeMark nodeMark = marksMap == null ? null : (NodeMark)marksMap.get(node);
				// primary holds only when the existing mark has mode 3 and the state's mode is 0
				// or 1; for example, mark 3 with mode 1 is stored as 3, while mode 2 is stored as
				// 2.
				boolean primary = nodeMark != null && nodeMark.mode == 3 && (mode == 1 || mode == 0);

				if (nodeMarks != null) {
					nodeMarks.put(node, new NodeMark(primary ? 3 : mode));
				}

				LayoutOperation store = nodeStore.operationOf(node);

				// Mode-4 nodes get an ExtentHolder instead of a created operation. Its extent
				// starts at the larger of the owner's lower and upper values and is replaced by a
				// SpanLayout result for the first child the state contains, if there is one.
				if (mode == 4) {
					ExtentHolder datum = new ExtentHolder();

					datum.setExtent(Math.max(store.getOwner().lower(), store.getOwner().upper()));
					store.setOperation(datum);
					Node2 child = null;

					for (NodeCursor children = node.children(); children.valid(); children.next()) {
						Node2 currentChild = children.current();

						if (state.contains(currentChild)) {
							child = currentChild;
							break;
						}
					}

					if (child != null) {
						datum.setExtent(new SpanLayout().create(child, state.get(child), primary));
					}
				} else {
					store.setOperation(store.getOwner().createOperation(node, mode, primary));
				}
			}
		}
	}

	private void assignModes(AbstractGraphLayout inputGraph, IntMap modes) {
		NodeMap headers = inputGraph.getNodeMap(ExtentHolder.KEY);

		if (headers != null) {
			Set<Node2> processed = new HashSet<>();

			for (NodeCursor roots = inputGraph.nodes(); roots.valid(); roots.next()) {
				Node2 node = roots.current();

				// processed also receives the marked siblings swept below, so each parent is
				// regrouped only once.
				if (isMarked(node, headers) && processed.add(node)) {
					Node2 parent = node.parentEdge().getSource();
					Node2 sum = inputGraph.createNode();

					inputGraph.setSize(sum, 1.0D, 1.0D);
					Edge edge = parent.firstEdge();
					int inDegree;

					// move the parent's unmarked children below the new node
					while (true) {
						if (edge == null) {
							inDegree = sum.childCount();
							break;
						}

						Edge nextEdge = edge.nextEdge();
						Node2 child = edge.getTarget();
						boolean headerPred = headers.getBool(child);

						if (headerPred) {
							processed.add(child);
						} else {
							inputGraph.reconnect(edge, sum, child);
						}

						edge = nextEdge;
					}

					// Example: a parent with children A (marked), B and C ends with A and a helper
					// holding B and C. With no unmarked child moved, the helper is deleted at
					// once.
					if (inDegree > 0) {
						inputGraph.connect(parent, sum);
						pending.add(sum);
						modes.set(sum, true);
					} else {
						inputGraph.removeNode(sum);
					}
				}
			}
		}
	}

	/**
	 * Counts the direct children that have no children of their own; a leaf itself gives 0.
	 */
	static int countLeaves(Node2 node) {
		if (node.childCount() == 0) return 0;
		int count = 0;

		for (NodeCursor nodeCursor = node.children(); nodeCursor.valid(); nodeCursor.next()) {
			if (nodeCursor.current().childCount() == 0) ++count;
		}

		return count;
	}

	private void classifyNodes(AbstractGraphLayout inputGraph, IntMap nodeClasses, NodeMap nodeMarks) {
		NodeMap nodeMarker = inputGraph.getNodeMap(ExtentHolder.KEY);

		for (NodeCursor nodes = inputGraph.nodes(); nodes.valid(); nodes.next()) {
			Node2 node = nodes.current();

			// Class 1 means some child is marked and 3 means exactly one child. For the rest, 2 or
			// 5 apply when all children are leaves and there are at least DEPTH_LIMIT of them,
			// else 0 or 4. The second of each pair is used for nodes flagged in nodeMarks, which
			// assignModes sets for helpers. A leaf, with 0 leaves of 0 children, gets 0 or 4.
			if (hasMarkedEdge(node, nodeMarker)) {
				nodeClasses.set(node, 1);
			} else if (node.childCount() == 1) {
                nodeClasses.set(node, 3);
			} else {
				int leafCount = countLeaves(node);

				if (leafCount == node.childCount() && leafCount >= DEPTH_LIMIT) {
                    if (nodeMarks.getBool(node)) {
                        nodeClasses.set(node, 5);
					} else {
                        nodeClasses.set(node, 2);
					}
				} else if (nodeMarks.getBool(node)) {
                    nodeClasses.set(node, 4);
				} else {
                    nodeClasses.set(node, 0);
				}
			}
		}
	}

	/**
	 * Despite the parameter name, this checks the node's children; a null map gives false.
	 */
	private static boolean hasMarkedEdge(Node2 predecessor, NodeMap marks) {
		if (marks == null) return false;

		for (NodeCursor predEdges = predecessor.children(); predEdges.valid(); predEdges.next()) {
			if (isMarked(predEdges.current(), marks)) return true;
		}

		return false;
	}
}
