package layout.circular.organic;

import app.layout.core2.Force;
import app.layout.core2.GraphFactory;
import app.layout.core2.LayoutContext2;
import app.layout.core2.MutableVector;
import app.layout.core2.Node2;

/**
 * Keeps the free nodes inside the ring: a free node farther from the origin than the radius minus
 * the threshold is pushed back towards the origin by that excess. Nodes fixed on the ring feel
 * nothing.
 */
class BoundaryBody implements Force {
	private final OrganicCircularLayouter layouter;
	private double radius;
	private double threshold;

	BoundaryBody(OrganicCircularLayouter layouter) {
		this.layouter = layouter;
	}

	void setRadius(double radius) {
		this.radius = radius;
	}

	void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public GraphFactory applyForce(Node2 body, LayoutContext2 context, MutableVector force) {
		double distance = Math.sqrt(body.getX() * body.getX() + body.getY() * body.getY());
		double excess = distance - (radius - threshold);
		if (excess > 0 && !OrganicCircularLayouter.getFixedNodes(layouter).getBool(body.getGraphNode())) {
			force.setXYZ(-body.getX() / distance * excess, -body.getY() / distance * excess, 0);
		}
		return force;
	}
}
