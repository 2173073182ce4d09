/*
 * Sorts nodes by ascending NodeOrdering level, then by descending rank; equal level and rank give
 * 0.
 */
package layout.circular.organic;

import java.util.Comparator;
import app.graph.Node2;

class NodeComparator implements Comparator {
	
	private final NodeOrdering ordering;
	
	NodeComparator(NodeOrdering ordering) {
		this.ordering = ordering;
	}

	public int compare(Object o1, Object o2) {
		Node2 node1 = (Node2) o1;
		Node2 node2 = (Node2) o2;

		if (ordering.getLevel(node1) < ordering.getLevel(node2)) {
			return -1;
		}
		if (ordering.getLevel(node1) > ordering.getLevel(node2)) {
			return 1;
		}
		// At one level, ranks 5 and 2 make compare return -1 for the rank-5 node, so it sorts
		// first.
		if (ordering.getRank(node1) < ordering.getRank(node2)) {
			return 1;
		}
		if (ordering.getRank(node1) > ordering.getRank(node2)) {
			return -1;
		}
		return 0;
	} 
}
