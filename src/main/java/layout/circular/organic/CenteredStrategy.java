/*
 * Returns every node of a layout graph sorted by the angle of its centre, seen from a settable
 * center point, and recomputes the angle on each comparison.
 */
package layout.circular.organic;

import java.util.Comparator;

import app.algo.NodeSelector;
import app.geom.Point2D2;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;

/**
 * Selects every node of a drawing, ordered by the angle of its centre around the center.
 */
class CenteredStrategy extends NodeSelector {
	private Point2D2 center = new Point2D2();

	Point2D2 getCenter() {
		return center;
	}

	void setCenter(Point2D2 center) {
		this.center = center;
	}

	public NodeCollection select(Graph graph) {
		// The graph must be an AbstractGraphLayout, or this cast throws ClassCastException.
		final AbstractGraphLayout layout = (AbstractGraphLayout) graph;
		NodeCollection nodes = new NodeCollection(graph.nodes());
		nodes.sort(new Comparator() {
			public int compare(Object o1, Object o2) {
				return Double.compare(angleOf(layout, (Node2) o1), angleOf(layout, (Node2) o2));
			}
		});
		return nodes;
	}

	private double angleOf(AbstractGraphLayout layout, Node2 node) {
		// atan2 gives angles in (-π, π], so the order starts just past the negative x axis; from
		// center (0, 0), a centre at (1, 0) gets 0 and one at (0, 1) gets π/2.
		return Math.atan2(layout.getCenterY(node) - center.getY(), layout.getCenterX(node) - center.getX());
	}
}
