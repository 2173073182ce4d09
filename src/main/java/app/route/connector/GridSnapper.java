package app.route.connector;

/**
 * Snaps coordinates to the lines of a grid.
 */
final class GridSnapper {
  private GridSnapper() {
  }

  /**
   * The grid line at or below the coordinate: a vertical line for an x coordinate, a horizontal one
   * for a y coordinate.
   */
  static double snapLow(double value, boolean horizontal, BendContext grid) {
    double origin = horizontal ? grid.getOrigin().x : grid.getOrigin().y;
    return origin + Math.floor((value - origin) / grid.getStep()) * grid.getStep();
  }

  /**
   * The grid line at or above the coordinate.
   */
  static double snapHigh(double value, boolean horizontal, BendContext grid) {
    double origin = horizontal ? grid.getOrigin().x : grid.getOrigin().y;
    return origin + Math.ceil((value - origin) / grid.getStep()) * grid.getStep();
  }
}
