package app.layout;

import app.geom.Point2D2;

/**
 * Proposes a new point for an edge end at its node. Adjusters are stored per edge under the two
 * keys; EdgeAvoidanceStage asks them once the layout is done.
 */
public interface PortAdjuster {
	Object SOURCE_ADJUSTER_KEY = "y.layout.PortCalculator.SOURCE_ADJUSTER_DPKEY";
	Object TARGET_ADJUSTER_KEY = "y.layout.PortCalculator.TARGET_ADJUSTER_DPKEY";

	/**
	 * Gets the node box, the end point as an offset from the node center, and the unit direction
	 * from the neighbouring path point toward the end. Returns the new end as an offset from the
	 * node center, or null to keep the end.
	 */
	Point2D2 adjust(NodeLayout node, double x, double y, double directionX, double directionY);
}
