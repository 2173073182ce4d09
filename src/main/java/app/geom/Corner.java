package app.geom;

/**
 * A mutable point, used as a corner that moves along while boxes are placed side by side.
 */
public class Corner {
  private double x;

  private double y;

  public Corner(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Moves this corner to the position of the other one.
   */
  public void setTo(Corner other) {
    this.x = other.x;
    this.y = other.y;
  }

  /**
   * Returns the euclidean distance to the other corner.
   */
  public double distance(Corner other) {
    return Point2D2.distance(x, y, other.x, other.y);
  }
}
