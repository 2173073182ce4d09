/*
 * Abstract base for cells with axis-aligned bounds that are tested against edges. Subclasses
 * supply the extent, a corner count and the intersection and path tests. This base keeps a result
 * slot and a list of path segments that callers read back by index.
 */
package app.layout;

import java.util.ArrayList;

import app.graph.Edge;
import app.geom.BoundsProvider;
import app.geom.Point2D2;
import app.geom.PathSegment;

abstract class AbstractBoundsCell implements BoundsProvider {
	IntersectionResult result;
	/**
	 * Holds PathSegment entries, which are cast when read; getFirstSegment throws
	 * IndexOutOfBoundsException while the list is empty.
	 */
	ArrayList segments = new ArrayList(2);

	abstract double getMinX();

	abstract double getMaxX();

	abstract double getMinY();

	abstract double getMaxY();

	abstract int getCornerCount();

	abstract boolean intersects(Edge edge, double lineWidth, double edgePadding, NodeBox nodeLabels, IntersectionResult res);

	abstract boolean intersectsLine(Edge edge, double edgeWidth, double edgePadding, Point2D2 src, Point2D2 tgt, IntersectionResult res);

	abstract IntersectionResult computePath(CellBounds cbx, CellBounds[][] theMatrix);

	/**
	 * Picks the x extent when horizontal is true and the y extent otherwise, so callers can treat
	 * both axes with one code path.
	 */
	double getMinCoordinate(boolean horizontal) {
		return horizontal?this.getMinX():this.getMinY();
	}

	double getMaxCoordinate(boolean horizontal) {
		return horizontal?this.getMaxX():this.getMaxY();
	}

	PathSegment getFirstSegment() {
		return (PathSegment)this.segments.get(0);
	}

	int getSegmentCount() {
		return this.segments.size();
	}

	PathSegment getSegment(int index) {
		return (PathSegment)this.segments.get(index);
	}
}
