package app.route.connector;

/**
 * A cell a route passes through.
 */
final class RoutePoint {
  private final LayoutStore cell;

  RoutePoint(LayoutStore cell) {
    this.cell = cell;
  }

  LayoutStore getPoint() {
    return cell;
  }
}
