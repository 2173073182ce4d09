package layout.hierarchic.sameLayer;

/**
 * Keys of the switches the edge bundling reads.
 */
final class RouteFlags {
  /**
   * Graph provider of a {@link LayoutFlag}: whether the bundled edges follow the grid.
   */
  static final Object ROUTE_KEY = "HierarchicLayouter.ROUTE_ON_GRID_DPKEY";

  private RouteFlags() {
  }
}
