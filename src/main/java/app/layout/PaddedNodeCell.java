/*
 * Cell for a node box grown by a padding on every side, keeping both the grown box and the
 * original. Edge tests use the grown box until a result marks the core as hit; after that, only
 * the original box counts. computePath reports a core hit, which also sets the padding flag, or a
 * padding-only hit, or null when the segment misses both boxes.
 */
package app.layout;

import app.graph.Edge;
import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.PathSegment;
import app.geom.Point2D2;

class PaddedNodeCell extends AbstractBoundsCell {
	private final Geometry originalBox;
	private Geometry box;
	private final Object userData;

	PaddedNodeCell(Geometry box, Object userData, double padding) {
		// With padding 5, a 20x10 box becomes 30x20 around the same centre. A padding of zero or
		// below keeps the given box, so box and originalBox are then the same object.
		if(padding > 0.0) {
			// The centre is read before the resize and set again after it, so the box grows evenly
			// on all sides.
			Point2D2 center = box.getCenter();
			this.box = new Geometry(box);
			this.box.setSize(box.getWidth() + 2.0 * padding, box.getHeight() + 2.0 * padding);
			this.box.setCenter(center);
			if(AbstractGraphLayout.guard != 0) {
				this.box = box;
			}
		} else {
			this.box = box;
		}

		this.originalBox = box;
		this.userData = userData;
	}

	public Object getUserData() {
		return this.userData;
	}

	public double getMinX() {
		return this.box.getBoundingBox().getX();
	}

	public double getMaxX() {
		return this.box.getBoundingBox().getX() + this.box.getBoundingBox().getWidth();
	}

	public double getMinY() {
		return this.box.getBoundingBox().getY();
	}

	public double getMaxY() {
		return this.box.getBoundingBox().getY() + this.box.getBoundingBox().getHeight();
	}

	int getCornerCount() {
		return 2;
	}

	public boolean intersects(Edge edge, double lineWidth, double edgePadding, NodeBox nodeLabels, IntersectionResult res) {
		// The margin is half the line width minus 0.001, so a width of 4 gives 1.999.
		double mod = lineWidth * 0.5 - 1.0E-3D;
		// once the unpadded box has been hit, only the unpadded box counts
		return !IntersectionResult.hitsCore(res) ? nodeLabels.intersects(this.box, mod) : nodeLabels.intersects(this.originalBox, mod);
	}

	boolean intersectsLine(Edge edge, double edgeWidth, double edgePadding, Point2D2 src, Point2D2 tgt, IntersectionResult res) {
		double mod = edgeWidth * 0.5 - 1.0E-3D;
		return !IntersectionResult.hitsCore(res) ? Geometry.intersects(this.box, new PathSegment(src, tgt), mod) : Geometry.intersects(this.originalBox, new PathSegment(src, tgt), mod);
	}

	IntersectionResult computePath(CellBounds cbx, CellBounds[][] theMatrix) {
		double w1t2 = cbx.getPadding() * 0.5 - 1.0E-3D;
		// The unpadded box is tested first, so a segment through the core is reported as a core
		// hit and not as a padding-only hit.
		boolean r = Geometry.intersects(this.originalBox, new PathSegment(cbx.getSource(), cbx.getTarget()), w1t2);
		IntersectionResult res;
		if(r) {
			res = new IntersectionResult();
			IntersectionResult.setHitsCore(res, true);
			IntersectionResult.setHitsPadding(res, true);
			return res;
		} else if(this.box != this.originalBox && Geometry.intersects(this.box, new PathSegment(cbx.getSource(), cbx.getTarget()), w1t2)) {
			res = new IntersectionResult();
			IntersectionResult.setHitsPadding(res, true);
			return res;
		} else {
			return null;
		}
	}

	public DoubleRect getBounds() {
		// Reports the padded bounds, not the original box.
		return this.box.getBoundingBox();
	}
}
