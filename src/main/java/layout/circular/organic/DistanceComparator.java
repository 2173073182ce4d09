package layout.circular.organic;

import java.util.Comparator;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Orders nodes by the angle of their centres around the origin, the way round the circle runs.
 */
class DistanceComparator implements Comparator {
	private final AbstractGraphLayout graph;

	DistanceComparator(OrganicCircularLayouter layouter, AbstractGraphLayout graph) {
		this.graph = graph;
	}

	public int compare(Object o1, Object o2) {
		return Double.compare(angleOf((Node2) o1), angleOf((Node2) o2));
	}

	private double angleOf(Node2 node) {
		return Math.atan2(graph.getCenterY(node), graph.getCenterX(node));
	}
}
