package app.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import app.graph.ItemList;

/**
 * Static geometry on points given as coordinates or as {@link Point2D2}: orientation, collinearity,
 * segment intersection, point-to-segment distance, convex hull, bounding boxes and angle
 * conversion.
 */
public final class GeometryUtil {
  private GeometryUtil() {
  }

  /**
   * Returns the sign of the cross product of (x2 - x1, y2 - y1) and (x3 - x1, y3 - y1): 1 if the
   * three points turn from the positive x axis towards the positive y axis, -1 for the other
   * turn and 0 if they are collinear.
   */
  public static int orientation(double x1, double y1, double x2, double y2, double x3, double y3) {
    double cross = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
    if (cross > 0.0) {
      return 1;
    }
    return cross < 0.0 ? -1 : 0;
  }

  /**
   * True if the three points lie on one line.
   */
  public static boolean isCollinear(Point2D2 p, Point2D2 q, Point2D2 r) {
    return orientation(p.x, p.y, q.x, q.y, r.x, r.y) == 0;
  }

  /**
   * True if the segments (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4) have a point in common: they
   * cross, one ends on the other, or they overlap on one line.
   */
  public static boolean intersects(double x1, double y1, double x2, double y2,
      double x3, double y3, double x4, double y4) {
    int o1 = orientation(x1, y1, x2, y2, x3, y3);
    int o2 = orientation(x1, y1, x2, y2, x4, y4);
    int o3 = orientation(x3, y3, x4, y4, x1, y1);
    int o4 = orientation(x3, y3, x4, y4, x2, y2);
    if (o1 != o2 && o3 != o4) {
      return true;
    }
    // an end point on the other segment, which also covers collinear overlap
    return o1 == 0 && onBox(x3, y3, x1, y1, x2, y2)
        || o2 == 0 && onBox(x4, y4, x1, y1, x2, y2)
        || o3 == 0 && onBox(x1, y1, x3, y3, x4, y4)
        || o4 == 0 && onBox(x2, y2, x3, y3, x4, y4);
  }

  public static boolean intersectsSegment(double x1, double y1, double x2, double y2,
      double x3, double y3, double x4, double y4) {
    return intersects(x1, y1, x2, y2, x3, y3, x4, y4);
  }

  public static boolean segmentsIntersect(double x1, double y1, double x2, double y2,
      double x3, double y3, double x4, double y4) {
    return intersects(x1, y1, x2, y2, x3, y3, x4, y4);
  }

  /**
   * True if (px, py) lies in the bounding box of the segment (x1, y1)-(x2, y2).
   */
  private static boolean onBox(double px, double py, double x1, double y1, double x2, double y2) {
    return px >= Math.min(x1, x2) && px <= Math.max(x1, x2)
        && py >= Math.min(y1, y2) && py <= Math.max(y1, y2);
  }

  /**
   * Returns the distance from the point (px, py) to the segment (x1, y1)-(x2, y2): to the
   * nearest point of the segment, which may be an end point.
   */
  public static double distance(double px, double py, double x1, double y1, double x2, double y2) {
    double dx = x2 - x1;
    double dy = y2 - y1;
    double lengthSquared = dx * dx + dy * dy;
    double t = 0.0;
    if (lengthSquared > 0.0) {
      t = ((px - x1) * dx + (py - y1) * dy) / lengthSquared;
      t = Math.max(0.0, Math.min(1.0, t));
    }
    return Point2D2.distance(px, py, x1 + t * dx, y1 + t * dy);
  }

  /**
   * Returns the corners of the convex hull of the given Point2D2 objects, in the order that
   * turns from the positive x axis towards the positive y axis, starting at the point with the
   * smallest x (and the smallest y among those). Points on the hull's sides are left out.
   * Fewer than three distinct points are returned as they are, without duplicates.
   */
  public static ItemList convexHull(Collection points) {
    ArrayList sorted = new ArrayList(points);
    Collections.sort(sorted, new Comparator() {
      public int compare(Object a, Object b) {
        Point2D2 p = (Point2D2) a;
        Point2D2 q = (Point2D2) b;
        int byX = Double.compare(p.x, q.x);
        return byX != 0 ? byX : Double.compare(p.y, q.y);
      }
    });
    ArrayList distinct = new ArrayList();
    for (Iterator it = sorted.iterator(); it.hasNext();) {
      Object p = it.next();
      if (distinct.isEmpty() || !distinct.get(distinct.size() - 1).equals(p)) {
        distinct.add(p);
      }
    }
    ItemList hull = new ItemList();
    int n = distinct.size();
    if (n < 3) {
      hull.addAll(distinct);
      return hull;
    }
    Point2D2[] chain = new Point2D2[2 * n];
    int k = 0;
    // lower chain, then upper chain, each keeping only strict turns
    for (int i = 0; i < n; i++) {
      Point2D2 p = (Point2D2) distinct.get(i);
      while (k >= 2 && turn(chain[k - 2], chain[k - 1], p) <= 0) {
        k--;
      }
      chain[k++] = p;
    }
    for (int i = n - 2, lower = k + 1; i >= 0; i--) {
      Point2D2 p = (Point2D2) distinct.get(i);
      while (k >= lower && turn(chain[k - 2], chain[k - 1], p) <= 0) {
        k--;
      }
      chain[k++] = p;
    }
    // the last point repeats the first
    for (int i = 0; i < k - 1; i++) {
      hull.add(chain[i]);
    }
    return hull;
  }

  private static int turn(Point2D2 a, Point2D2 b, Point2D2 c) {
    return orientation(a.x, a.y, b.x, b.y, c.x, c.y);
  }

  /**
   * Stores the smallest rectangle that encloses a and b in dest, which may be a or b itself.
   */
  public static void union(Rectangle2D a, Rectangle2D b, Rectangle2D dest) {
    double minX = Math.min(a.getMinX(), b.getMinX());
    double minY = Math.min(a.getMinY(), b.getMinY());
    double maxX = Math.max(a.getMaxX(), b.getMaxX());
    double maxY = Math.max(a.getMaxY(), b.getMaxY());
    dest.setFrameFromDiagonal(minX, minY, maxX, maxY);
  }

  public static void unite(Rectangle2D a, Rectangle2D b, Rectangle2D dest) {
    union(a, b, dest);
  }

  /**
   * Stores in dest the smallest integer rectangle that encloses the rectangle (x, y, w, h)
   * after the transform, and returns dest.
   */
  public static Rectangle transformBounds(double x, double y, double w, double h,
      AffineTransform transform, Rectangle dest) {
    double[] corners = {x, y, x + w, y, x + w, y + h, x, y + h};
    transform.transform(corners, 0, corners, 0, 4);
    double minX = corners[0];
    double minY = corners[1];
    double maxX = minX;
    double maxY = minY;
    for (int i = 2; i < corners.length; i += 2) {
      minX = Math.min(minX, corners[i]);
      maxX = Math.max(maxX, corners[i]);
      minY = Math.min(minY, corners[i + 1]);
      maxY = Math.max(maxY, corners[i + 1]);
    }
    int left = (int) Math.floor(minX);
    int top = (int) Math.floor(minY);
    dest.setBounds(left, top, (int) Math.ceil(maxX) - left, (int) Math.ceil(maxY) - top);
    return dest;
  }

  /**
   * Converts an angle in degrees to radians.
   */
  public static double toRadians(double degrees) {
    return degrees * Math.PI / 180.0;
  }

  /**
   * Converts an angle in radians to degrees.
   */
  public static double toDegrees(double radians) {
    return radians * 180.0 / Math.PI;
  }

  /**
   * Converts an angle in degrees to radians in [0, 2*PI). For example 450 gives PI/2 and -90
   * gives 3*PI/2.
   */
  public static double normalizeAngle(double degrees) {
    double turns = degrees % 360.0;
    if (turns < 0.0) {
      turns += 360.0;
    }
    return toRadians(turns);
  }
}
