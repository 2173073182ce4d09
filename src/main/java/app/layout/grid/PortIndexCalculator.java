package app.layout.grid;

import app.geom.DoubleRect;
import app.geom.Point2D2;

/**
 * Finds the side of a node box an edge end lies on.
 */
final class PortIndexCalculator {
  private PortIndexCalculator() {
  }

  /**
   * The side whose border is nearest to the point: 1 top, 2 bottom, 4 right, 8 left. For a box at
   * (0,0) of size 10x10, (5,0) gives 1 and (10,4) gives 4.
   */
  static int compute(DoubleRect box, Point2D2 point) {
    double top = Math.abs(point.y - box.y);
    double bottom = Math.abs(box.getMaxY() - point.y);
    double right = Math.abs(box.getMaxX() - point.x);
    double left = Math.abs(point.x - box.x);
    double min = Math.min(Math.min(top, bottom), Math.min(right, left));
    return min == top ? 1 : min == bottom ? 2 : min == right ? 4 : 8;
  }
}
