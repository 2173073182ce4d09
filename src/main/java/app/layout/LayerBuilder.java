package app.layout;

import app.geom.GeometryUtil;
import app.geom.Point2D2;

/**
 * Geometric tests of the obstacle cells on edge segments.
 */
final class LayerBuilder {
	private static final double EPSILON = 1.0E-6;

	private LayerBuilder() {
	}

	/**
	 * True when both points lie on one horizontal line.
	 */
	static boolean alignedHorizontally(Point2D2 p, Point2D2 q) {
		return Math.abs(p.y - q.y) < EPSILON;
	}

	static boolean alignedVertically(Point2D2 p, Point2D2 q) {
		return Math.abs(p.x - q.x) < EPSILON;
	}

	/**
	 * The distance between the segments (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4): 0 when they
	 * cross, otherwise the least distance of an end point to the other segment.
	 */
	static double segmentDistance(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		if (GeometryUtil.intersects(x1, y1, x2, y2, x3, y3, x4, y4)) {
			return 0.0;
		}
		double d = GeometryUtil.distance(x1, y1, x3, y3, x4, y4);
		d = Math.min(d, GeometryUtil.distance(x2, y2, x3, y3, x4, y4));
		d = Math.min(d, GeometryUtil.distance(x3, y3, x1, y1, x2, y2));
		return Math.min(d, GeometryUtil.distance(x4, y4, x1, y1, x2, y2));
	}
}
