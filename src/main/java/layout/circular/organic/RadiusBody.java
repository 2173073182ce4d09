package layout.circular.organic;

import app.layout.core2.Body;
import app.layout.core2.GraphFactory;
import app.layout.core2.LayoutContext2;
import app.layout.core2.MutableVector;
import app.layout.core2.Node2;

/**
 * The spring of {@link Body} towards the origin, acting on the free nodes only.
 */
class RadiusBody extends Body {
	private final OrganicCircularLayouter layouter;

	RadiusBody(OrganicCircularLayouter layouter) {
		this.layouter = layouter;
	}

	public GraphFactory applyForce(Node2 body, LayoutContext2 context, MutableVector force) {
		if (OrganicCircularLayouter.getFixedNodes(layouter).getBool(body.getGraphNode())) {
			return force;
		}
		return super.applyForce(body, context, force);
	}
}
