package app.geom.grid;

import java.util.HashMap;
import java.util.Map;

import app.geom.Point2D2;
import app.geom.Vector2;

/**
 * A grid of unit cells over the plane. Cell (i, j) covers the points with i <= x < i + 1 and
 * j <= y < j + 1, and its point is (i, j).
 */
public class Grid {
  private final Map segments = new HashMap();

  /**
   * Returns the cell that holds the point (x, y).
   */
  public Cell cellAt(double x, double y) {
    return new Cell((int) Math.floor(x), (int) Math.floor(y));
  }

  public Point2D2 toPoint(Cell cell) {
    return new Point2D2(cell.getX(), cell.getY());
  }

  /**
   * Returns the segment from start to end. The same pair of cells always gives the same
   * instance.
   */
  public Segment segment(Cell start, Cell end) {
    Segment key = new Segment(start, end);
    Segment segment = (Segment) segments.get(key);
    if (segment == null) {
      segment = key;
      segments.put(key, segment);
    }
    return segment;
  }

  /**
   * True if the three cells lie on one straight line.
   */
  public boolean isCollinear(Cell a, Cell b, Cell c) {
    long cross = (long) (b.getX() - a.getX()) * (c.getY() - a.getY())
        - (long) (b.getY() - a.getY()) * (c.getX() - a.getX());
    return cross == 0;
  }

  /**
   * True if the step from a to b runs parallel (or opposite) to the direction.
   */
  public boolean isParallel(Vector2 direction, Cell a, Cell b) {
    return direction.getX() * (b.getY() - a.getY())
        - direction.getY() * (b.getX() - a.getX()) == 0.0;
  }

  /**
   * True if the cell lies inside the polygon through the given cells or on its border.
   */
  public boolean contains(Cell[] polygon, Cell cell) {
    int n = polygon.length;
    long x = cell.getX();
    long y = cell.getY();
    boolean inside = false;
    for (int i = 0, j = n - 1; i < n; j = i++) {
      long xi = polygon[i].getX();
      long yi = polygon[i].getY();
      long xj = polygon[j].getX();
      long yj = polygon[j].getY();
      long cross = (xj - xi) * (y - yi) - (yj - yi) * (x - xi);
      if (cross == 0 && x >= Math.min(xi, xj) && x <= Math.max(xi, xj)
          && y >= Math.min(yi, yj) && y <= Math.max(yi, yj)) {
        return true;
      }
      if ((yi > y) != (yj > y)) {
        // x of the border where it crosses the row y, compared without division
        boolean right = (yj - yi) > 0 ? cross > 0 : cross < 0;
        if (right) {
          inside = !inside;
        }
      }
    }
    return inside;
  }
}
