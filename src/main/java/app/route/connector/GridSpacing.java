package app.route.connector;

/**
 * A grid for routes: its origin and the distance of its lines. The same settings serve as the
 * spacing of routers that keep their routes apart, where the distance is the limit of the space
 * between routes.
 */
public class GridSpacing {
  private double x;
  private double y;
  private int spacing;

  public GridSpacing(double x, double y, int spacing) {
    this.x = x;
    this.y = y;
    this.spacing = spacing;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public int getSpacing() {
    return spacing;
  }

  /**
   * Takes the origin and the distance of the given grid.
   */
  public void setSpacing(GridSpacing grid) {
    this.x = grid.x;
    this.y = grid.y;
    this.spacing = grid.spacing;
  }

  public void setLimit(int limit) {
    this.spacing = limit;
  }
}
