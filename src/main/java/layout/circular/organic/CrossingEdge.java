package layout.circular.organic;

import app.geom.DoubleRect;
import app.graph.Node2;

/**
 * A pair of nodes of the layouter's graph whose boxes came close.
 */
class CrossingEdge {
	private final OrganicCircularLayouter layouter;
	private final Node2 first;
	private final Node2 second;

	CrossingEdge(OrganicCircularLayouter layouter, Node2 first, Node2 second) {
		this.layouter = layouter;
		this.first = first;
		this.second = second;
	}

	/**
	 * True while the boxes of the two nodes, where they are now, are less than d apart along
	 * both axes, so that they overlap once each grows by d / 2 on every side.
	 */
	boolean isWithin(double d) {
		DoubleRect r1 = layouter.getGraph().getNodeRect(first);
		DoubleRect r2 = layouter.getGraph().getNodeRect(second);
		double gapX = Math.max(r1.x, r2.x) - Math.min(r1.x + r1.width, r2.x + r2.width);
		double gapY = Math.max(r1.y, r2.y) - Math.min(r1.y + r1.height, r2.y + r2.height);
		return gapX < d && gapY < d;
	}
}
