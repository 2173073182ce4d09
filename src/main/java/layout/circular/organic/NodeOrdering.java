package layout.circular.organic;

import app.graph.Node2;
import app.graph.NodeMap;

/**
 * The level and the rank of each node, as {@link NodeComparator} orders by them.
 */
class NodeOrdering {
	private final NodeMap levels;
	private final NodeMap ranks;

	NodeOrdering(NodeMap levels, NodeMap ranks) {
		this.levels = levels;
		this.ranks = ranks;
	}

	int getLevel(Node2 node) {
		return levels.getInt(node);
	}

	int getRank(Node2 node) {
		return ranks.getInt(node);
	}
}
