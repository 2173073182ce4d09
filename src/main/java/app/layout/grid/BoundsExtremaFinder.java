/*
 * Scans a point set once and keeps the points with the smallest and largest x and y; the getters
 * return those points, not bare coordinates.
 */
package app.layout.grid;

import app.geom.Point2D2;
import app.geom.PointSet;

class BoundsExtremaFinder {
  private Point2D2 minX;
  private Point2D2 maxX;
  private Point2D2 minY;
  private Point2D2 maxY;

  BoundsExtremaFinder(PointSet points) {
    Point2D2[] pointArr = PointSet.getPoints(points);

    // Seeding all four with the first point needs at least one point; an empty array throws
    // ArrayIndexOutOfBoundsException here.
    minX = maxX = minY = maxY = pointArr[0];

    int len = pointArr.length;
    for (int i = 1; i < len; i++) {
      Point2D2 point = pointArr[i];

      // Comparisons are strict, so ties keep the earlier point, and since minX.x never exceeds
      // maxX.x one point cannot beat both.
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

  Point2D2 getMinX() {
    return minX;
  }

  Point2D2 getMaxX() {
    return maxX;
  }

  Point2D2 getMinY() {
    return minY;
  }

  Point2D2 getMaxY() {
    return maxY;
  }
}
