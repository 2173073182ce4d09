/*
 * Orders label references by how far their nodes' rectangles lie from a fixed point along one
 * axis: x when horizontal is set, y otherwise. A rectangle spanning the point's coordinate has
 * distance 0, so such labels compare equal whatever their size.
 */
package app.layout.grid;

import java.util.Comparator;

import app.layout.AbstractGraphLayout;

class DistanceComparator implements Comparator {
  private final app.geom.Point2D2 center;
  private final AbstractGraphLayout graphView;
  private final boolean horizontal;

  DistanceComparator(final app.geom.Point2D2 center,
      final AbstractGraphLayout graphView,
      final boolean horizontal) {
    this.center = center;
    this.graphView = graphView;
    this.horizontal = horizontal;
  }

  public int compare(final Object o1, final Object o2) {
    final LabelRef c1 = (LabelRef) o1;
    final LabelRef c2 = (LabelRef) o2;
    final app.geom.DoubleRect o1Rect =
        this.graphView.getNodeRect(LabelRef.nodeOf(c1));
    final app.geom.DoubleRect o2Rect =
        this.graphView.getNodeRect(LabelRef.nodeOf(c2));

    // compute distance to the reference point
    final double distance1 = distanceFromCenter(o1Rect);
    final double distance2 = distanceFromCenter(o2Rect);
    return app.util.MathUtil.compare(distance1,
        distance2);
  }

  /**
   * The distance is the gap from the point to the rectangle's nearer border. With a centre x of
   * 100, spans 120..160 and 40..80 both give 20, and 90..130 gives 0. A rectangle of non-negative
   * size cannot lie on both sides, so at most one term is added.
   */
  private double distanceFromCenter(final app.geom.DoubleRect bounds) {
    final boolean singleStep = Config.singleStep;
    final app.geom.Point2D2 min =
        new app.geom.Point2D2(bounds.getX(), bounds
            .getY());
    final app.geom.Point2D2 max =
        new app.geom.Point2D2(bounds.getX()
            + bounds.getWidth(), bounds.getY()
            + bounds.getHeight());

    if (this.horizontal) {
      double result = 0;
      if (max.getX() < center.getX()) {
        result = result + Math.abs(center.getX() - max.getX());
        if (!singleStep) {
          return result;
        }
      }
      if (min.getX() > center.getX()) {
        result = result + Math.abs(center.getX() - min.getX());
      }
      return result;
    } else {
      double result = 0;
      if (max.getY() < center.getY()) {
        result = result + Math.abs(center.getY() - max.getY());
        if (!singleStep) {
          return result;
        }
      }
      if (min.getY() > center.getY()) {
        result = result + Math.abs(center.getY() - min.getY());
      }
      return result;
    }
  }
}
