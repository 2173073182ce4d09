package app.geom;

import java.util.Collection;

/**
 * An immutable group of points.
 */
public class PointSet {
  private final Point2D2[] points;

  public PointSet(Collection points) {
    this.points = (Point2D2[]) points.toArray(new Point2D2[points.size()]);
  }

  /**
   * Returns a copy of the points of the set, in the order they were given.
   */
  public static Point2D2[] getPoints(PointSet set) {
    return (Point2D2[]) set.points.clone();
  }
}
