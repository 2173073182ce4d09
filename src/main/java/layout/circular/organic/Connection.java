package layout.circular.organic;

import app.geom.Point2D2;
import app.graph.Edge;

/**
 * An edge drawn as the straight segment from start to end.
 */
class Connection {
	private final Edge edge;
	private final Point2D2 start;
	private final Point2D2 end;

	Connection(Edge edge, Point2D2 start, Point2D2 end) {
		this.edge = edge;
		this.start = start;
		this.end = end;
	}

	Edge getEdge() {
		return edge;
	}

	Point2D2 getStart() {
		return start;
	}

	Point2D2 getEnd() {
		return end;
	}
}
