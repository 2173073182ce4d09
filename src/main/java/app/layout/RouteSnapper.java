package app.layout;

import app.geom.Geometry;
import app.geom.Point2D2;

/**
 * Keeps label boxes readable: a box whose up vector points downward is turned by half a turn
 * about its center.
 */
final class RouteSnapper {
	private RouteSnapper() {
	}

	static void snap(Geometry box) {
		if (box.getUpY() > 0 || (box.getUpY() == 0 && box.getUpX() > 0)) {
			Point2D2 center = box.getCenter();
			box.setDirection(-box.getUpX(), -box.getUpY());
			box.setCenter(center);
		}
	}
}
