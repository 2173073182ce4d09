package app.layout.core2.grid;

import app.graph.NodeCollection;

/**
 * One square of a {@link CellGrid}: the graph nodes whose bodies lie in it.
 */
public class Cell {
	private final int column;
	private final int row;
	private final NodeCollection nodes = new NodeCollection();

	Cell(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public NodeCollection getNodes() {
		return nodes;
	}
}
