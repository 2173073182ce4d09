package layout.circular.organic;

import java.util.Comparator;

import app.geom.Point2D2;
import app.graph.IntMap;

/**
 * Orders nodes by the angle at which their target points are seen from the reference point. For
 * points on a circle, seen from a point of that circle, this is the order around the circle.
 */
class AngleComparator implements Comparator {
	private final IntMap targets;
	private final double x;
	private final double y;

	AngleComparator(IntMap targets, double x, double y) {
		this.targets = targets;
		this.x = x;
		this.y = y;
	}

	public int compare(Object o1, Object o2) {
		return Double.compare(angleOf(o1), angleOf(o2));
	}

	private double angleOf(Object node) {
		Point2D2 target = (Point2D2) targets.get(node);
		return Math.atan2(target.getY() - y, target.getX() - x);
	}
}
