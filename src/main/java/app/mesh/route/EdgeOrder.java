package app.mesh.route;

import java.util.Comparator;

/**
 * Orders edges by ascending int value in an edge map.
 */
class EdgeOrder implements Comparator {
	private final app.graph.EdgeMap order;

	EdgeOrder(app.graph.EdgeMap order) {
		this.order = order;
	}

	public int compare(Object o1, Object o2) {
		return Integer.compare(order.getInt(o1), order.getInt(o2));
	}
}
