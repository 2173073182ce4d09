/*
 * Cell for a fixed rectangle, with its extent cached at construction. Line tests grow the
 * rectangle by half the width minus 0.001 on every side. A hit in computePath returns a result
 * with all three flags set, and a miss returns null.
 */
package app.layout;

import app.graph.Edge;
import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.geom.Point2D2;

class RectangleBoundsCell extends AbstractBoundsCell {
	private final double minX;
	private final double maxX;
	private final double minY;
	private final double maxY;
	private final DoubleRect box;

	/**
	 * The four extents are copied from box once, while the intersection tests read box itself.
	 */
	RectangleBoundsCell(DoubleRect box) {
		this.box = box;
		this.minX = box.getX();
		this.maxX = box.getX() + box.getWidth();
		this.minY = box.getY();
		this.maxY = box.getY() + box.getHeight();
	}

	public double getMinX() {
		return this.minX;
	}

	public double getMaxX() {
		return this.maxX;
	}

	public double getMinY() {
		return this.minY;
	}

	public double getMaxY() {
		return this.maxY;
	}

	public int getCornerCount() {
		return 4;
	}

	public boolean intersects(Edge edge, double lineWidth, double edgePadding, NodeBox nodeLabels, IntersectionResult res) {
		return nodeLabels.intersects(this.box, lineWidth * 0.5D - 1.0E-3D);
	}

	boolean intersectsLine(Edge edge, double edgeWidth, double edgePadding, Point2D2 src, Point2D2 tgt, IntersectionResult res) {
		// An edge width of 10 grows the rectangle by 4.999 on each side, so a 20x10 box at (0,0)
		// is tested as spanning (-4.999,-4.999) to (24.999,14.999).
		double w1_2 = edgeWidth * 0.5D - 1.0E-3D;
		return PathSegment.rectIntersectsLine(this.box.x - w1_2, this.box.y - w1_2, this.box.x + this.box.width + w1_2, this.box.y + this.box.height + w1_2, src.x, src.y, tgt.x, tgt.y);
	}

	IntersectionResult computePath(CellBounds cbx, CellBounds[][] theMatrix) {
		// Here the width comes from cbx.getPadding(), while the other tests use the edge width.
		double w1t2 = cbx.getPadding() * 0.5D - 1.0E-3D;
		Point2D2 src = cbx.getSource();
		Point2D2 tgt = cbx.getTarget();
		return PathSegment.rectIntersectsLine(this.box.x - w1t2, this.box.y - w1t2, this.box.x + this.box.width + w1t2, this.box.y + this.box.height + w1t2, src.x, src.y, tgt.x, tgt.y)?new IntersectionResult(true, true, true):null;
	}

	public DoubleRect getBounds() {
		return this.box;
	}
}
