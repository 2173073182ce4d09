package app.layout;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.ItemList;

/**
 * Sweep event of one point of an edge path: the source point (kind 0), a bend (kind 1) or the
 * target point (kind 2), at the x of the point. A cell stands for the path segment that starts at
 * its point while that segment crosses the sweep line. The index is the cell's place in the edge's
 * cell array, the segment the strip the point falls in, the position the y where the edge crosses
 * a strip border, and the rank the track the edge uses there.
 */
class Cell extends CostFunction {
	private final Edge edge;
	private final Point2D2 point;
	private final byte kind;
	private int index;

	LaneInfo segment;
	int rank;
	double position = -Double.MAX_VALUE;

	Cell(Edge edge, Point2D2 point, int index, byte kind) {
		super(point.x);
		this.edge = edge;
		this.point = point;
		this.index = index;
		this.kind = kind;
	}

	public double getWeight() {
		return this.weight;
	}

	/**
	 * Puts the cell in the current strip, and opens or closes the segments that meet at its point:
	 * a segment between two neighbouring cells of the edge is in the open list from the first of
	 * its two points the sweep reaches to the second. The open list holds the cell where the
	 * segment starts.
	 */
	public void compute(ItemList pending, ItemList open, LaneInfo state, Cell[][] cells, LaneInfo[] states) {
		this.segment = state;
		this.bounds = state;
		Cell[] path = cells[this.edge.index()];
		int at = 0;
		while (at < path.length && path[at] != this) {
			at++;
		}
		if (at > 0 && at < path.length) {
			toggle(open, path[at - 1]);
		}
		if (at < path.length - 1) {
			toggle(open, this);
		}
	}

	private static void toggle(ItemList open, Cell start) {
		if (!open.remove(start)) {
			open.add(start);
		}
	}

	static Edge edge(Cell cell) {
		return cell.edge;
	}

	static Point2D2 point(Cell cell) {
		return cell.point;
	}

	static byte kind(Cell cell) {
		return cell.kind;
	}

	static int index(Cell cell) {
		return cell.index;
	}

	static void setIndex(Cell cell, int index) {
		cell.index = index;
	}

	public String toString() {
		return "Cell{edge=" + this.edge + ", kind=" + this.kind + ", index=" + this.index + ", x=" + this.weight + '}';
	}
}
