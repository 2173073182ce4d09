package app.geom.grid;

import app.geom.Point2D2;

/**
 * A walk through a sequence of grid cells, either open or closed (back to the first cell).
 */
public class ConsTraversal {
  private final Cell[] cells;

  private final boolean closed;

  private final Grid grid;

  public ConsTraversal(Cell[] cells, boolean closed, Grid grid) {
    this.cells = cells;
    this.closed = closed;
    this.grid = grid;
  }

  /**
   * Returns the area that the closed walk encloses, never negative. A walk that goes back along
   * its own steps encloses none, and so do an open walk and a walk of fewer than three cells.
   */
  public double area() {
    if (!closed || cells.length < 3) {
      return 0.0;
    }
    double twice = 0.0;
    for (int i = 0; i < cells.length; i++) {
      Point2D2 p = grid.toPoint(cells[i]);
      Point2D2 q = grid.toPoint(cells[(i + 1) % cells.length]);
      twice += p.x * q.y - q.x * p.y;
    }
    return Math.abs(twice) * 0.5;
  }
}
