package app.layout.grid;

import app.geom.GeoPoint;
import app.geom.PointSet;

/**
 * Tracks the points with the smallest and largest x and y. Comparisons are strict, so on ties the
 * earliest point in the set is kept.
 */
class BoundsExtremaFinder {
  private GeoPoint minX;
  private GeoPoint maxX;
  private GeoPoint minY;
  private GeoPoint maxY;

  /**
   * The set must hold at least one point, since the first one seeds all four extremes.
   */
  BoundsExtremaFinder(PointSet points) {
    GeoPoint[] pointArr = PointSet.getPoints(points);

    minX = maxX = minY = maxY = pointArr[0];

    int len = pointArr.length;
    for (int i = 1; i < len; i++) {
      GeoPoint point = pointArr[i];

      if (point.x > maxX.x) {
        maxX = point;
      } else if (point.x < minX.x) {
        minX = point;
      }

      if (point.y < minY.y) {
        minY = point;
      } else if (point.y > maxY.y) {
        maxY = point;
      }
    }
  }

  GeoPoint getMinX() {
    return minX;
  }

  GeoPoint getMaxX() {
    return maxX;
  }

  GeoPoint getMinY() {
    return minY;
  }

  GeoPoint getMaxY() {
    return maxY;
  }
}
