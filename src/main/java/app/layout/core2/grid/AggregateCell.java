package app.layout.core2.grid;

import app.layout.core2.Node2;

/**
 * A cell that also knows the centre of its bodies, so that from afar it can act as one body.
 */
public class AggregateCell extends Cell {
	/**
	 * Cells with more nodes than this are not treated as one body.
	 */
	private static final int MAX_SIZE = 8;

	private double sumX;
	private double sumY;
	private double sumZ;

	AggregateCell(int column, int row) {
		super(column, row);
	}

	void add(Node2 body) {
		getNodes().add(body.getGraphNode());
		sumX += body.getX();
		sumY += body.getY();
		sumZ += body.getZ();
	}

	public int getNodeCount() {
		return getNodes().size();
	}

	public int getSize() {
		return getNodeCount();
	}

	public int getMaxSize() {
		return MAX_SIZE;
	}

	public double getCenterX() {
		return sumX / getNodeCount();
	}

	public double getCenterY() {
		return sumY / getNodeCount();
	}

	public double getCenterZ() {
		return sumZ / getNodeCount();
	}
}
