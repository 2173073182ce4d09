package app.layout;

import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.PathSegment;
import app.geom.Point2D2;

/**
 * A box, possibly rotated, that obstacle cells test against: the box of a node or of a label.
 */
class NodeBox {
	private final Geometry box;

	NodeBox(Geometry box) {
		this.box = box;
	}

	/**
	 * True when the box comes closer than reach to the segment from source to target.
	 */
	boolean crossesSegment(Point2D2 source, Point2D2 target, double reach) {
		return Geometry.overlaps(this.box, new PathSegment(source, target), reach);
	}

	/**
	 * True when the box grown by margin on every side shares a point with the rectangle.
	 */
	boolean intersects(DoubleRect rect, double margin) {
		return Geometry.overlaps(this.box, rect, margin);
	}

	/**
	 * True when the box, grown by margin, shares a point with the other box: one holds a corner
	 * of the other, or two sides cross.
	 */
	boolean intersects(Geometry other, double margin) {
		Point2D2[] mine = Geometry.corners(this.box);
		Point2D2[] theirs = Geometry.corners(other);
		for (int i = 0; i < 4; i++) {
			if (Geometry.overlaps(this.box, theirs[i], margin)) {
				return true;
			}
			if (Geometry.overlaps(other, mine[i], margin)) {
				return true;
			}
			if (Geometry.overlaps(this.box, new PathSegment(theirs[i], theirs[(i + 1) % 4]), margin)) {
				return true;
			}
		}
		return false;
	}
}
