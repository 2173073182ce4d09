package app.graph.layout;

import app.geom.Point2D2;

/**
 * Coordinate helpers of the bus and sweep parts: coordinates closer than the tolerance count as
 * equal.
 */
final class BendAdjuster {
  private static final double TOLERANCE = 1e-6;

  private BendAdjuster() {
  }

  /**
   * -1, 0 or 1 as a is below, at or above b, within the tolerance.
   */
  static int compare(double a, double b) {
    if (isClose(a, b)) {
      return 0;
    }
    return a < b ? -1 : 1;
  }

  static boolean isClose(double a, double b) {
    return Math.abs(a - b) < TOLERANCE;
  }

  static Point2D2 copy(Point2D2 p) {
    return new Point2D2(p.x, p.y);
  }
}
