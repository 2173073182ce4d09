package layout.hierarchic.sameLayer;

/**
 * The vertical lines of the grid the bundled edges are led along, one per grid spacing from an
 * origin.
 */
final class RouteGrid {
  private final double origin;
  private final double spacing;
  private final int count;

  RouteGrid(double origin, double spacing, int count) {
    this.origin = origin;
    this.spacing = spacing;
    this.count = count;
  }

  /**
   * The line at the index, or null beyond the grid.
   */
  GridLine getLine(int index) {
    return index < 0 || index >= count ? null : new GridLine(index, origin + index * spacing);
  }
}
