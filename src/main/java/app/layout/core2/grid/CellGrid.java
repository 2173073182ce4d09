package app.layout.core2.grid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.layout.core2.Node2;

/**
 * Squares of a fixed size over the bodies of a simulation (their x and y), so that a body can
 * tell the bodies near it from the far ones. Hidden bodies are left out.
 */
public class CellGrid {
	private final AggregateCell[][] cells;
	private final double minX;
	private final double minY;
	private final double size;

	/**
	 * The cells are at least size wide, and wider where that would give more than 64 cells on a
	 * side.
	 */
	public CellGrid(List bodies, double size) {
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (Iterator it = bodies.iterator(); it.hasNext();) {
			Node2 body = (Node2) it.next();
			minX = Math.min(minX, body.getX());
			minY = Math.min(minY, body.getY());
			maxX = Math.max(maxX, body.getX());
			maxY = Math.max(maxY, body.getY());
		}
		if (bodies.isEmpty()) {
			minX = minY = maxX = maxY = 0;
		}
		this.minX = minX;
		this.minY = minY;
		this.size = Math.max(size, Math.max(maxX - minX, maxY - minY) / 64);
		int columns = (int) ((maxX - minX) / this.size) + 1;
		int rows = (int) ((maxY - minY) / this.size) + 1;
		this.cells = new AggregateCell[columns][rows];
		for (int c = 0; c < columns; c++) {
			for (int r = 0; r < rows; r++) {
				this.cells[c][r] = new AggregateCell(c, r);
			}
		}
		for (Iterator it = bodies.iterator(); it.hasNext();) {
			Node2 body = (Node2) it.next();
			if (!body.isHidden()) {
				((AggregateCell) cellOf(body)).add(body);
			}
		}
	}

	/**
	 * The cells by column, then row.
	 */
	public Cell[][] getCells() {
		return cells;
	}

	public Cell cellOf(Node2 body) {
		int c = Math.min(cells.length - 1, Math.max(0, (int) ((body.getX() - minX) / size)));
		int r = Math.min(cells[c].length - 1, Math.max(0, (int) ((body.getY() - minY) / size)));
		return cells[c][r];
	}

	/**
	 * The non-empty cells around the cell, the cell itself left out.
	 */
	public List getNeighbors(Cell cell) {
		List result = new ArrayList();
		for (int c = Math.max(0, cell.getColumn() - 1); c <= Math.min(cells.length - 1, cell.getColumn() + 1); c++) {
			for (int r = Math.max(0, cell.getRow() - 1); r <= Math.min(cells[c].length - 1, cell.getRow() + 1); r++) {
				if (cells[c][r] != cell && cells[c][r].getNodeCount() > 0) {
					result.add(cells[c][r]);
				}
			}
		}
		return result;
	}

	/**
	 * The non-empty cells that are neither the cell nor around it.
	 */
	public List getDistantCells(Cell cell) {
		List result = new ArrayList();
		for (int c = 0; c < cells.length; c++) {
			for (int r = 0; r < cells[c].length; r++) {
				if ((Math.abs(c - cell.getColumn()) > 1 || Math.abs(r - cell.getRow()) > 1) && cells[c][r].getNodeCount() > 0) {
					result.add(cells[c][r]);
				}
			}
		}
		return result;
	}
}
