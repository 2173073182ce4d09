package app.layout.core2;

import app.geom.DoubleRect;

/**
 * A rectangle that a {@link ShapeRestriction} keeps bodies in or out of. A body moved across the
 * border ends margin beyond it.
 */
public class RectangleRegion {
	final double x;
	final double y;
	final double width;
	final double height;
	final double margin;

	public RectangleRegion(double x, double y, double width, double height, double margin) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.margin = margin;
	}

	boolean contains(double px, double py) {
		return DoubleRect.contains(x, y, width, height, px, py);
	}

	/**
	 * The point inside the region, margin away from the border where there is room, that lies
	 * nearest to the given point.
	 */
	double[] nearestInside(double px, double py) {
		double m = Math.min(margin, Math.min(width, height) / 2);
		return new double[] {Math.max(x + m, Math.min(x + width - m, px)), Math.max(y + m, Math.min(y + height - m, py))};
	}

	/**
	 * The point margin outside the nearest side that lies nearest to the given point.
	 */
	double[] nearestOutside(double px, double py) {
		double left = px - x;
		double right = x + width - px;
		double top = py - y;
		double bottom = y + height - py;
		double min = Math.min(Math.min(left, right), Math.min(top, bottom));
		if (min == left) {
			return new double[] {x - margin, py};
		} else if (min == right) {
			return new double[] {x + width + margin, py};
		} else if (min == top) {
			return new double[] {px, y - margin};
		}
		return new double[] {px, y + height + margin};
	}
}
