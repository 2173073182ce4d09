/*
 * Sorts points by their progress along a reference segment: by x for horizontal segments and by y
 * otherwise, reversed when the segment runs toward smaller coordinates, so points nearer the
 * segment's start come first.
 */
package app.route.connector;

import app.geom.PathSegment;
import app.geom.Point2D2;
import app.util.MathUtil;
import java.util.Comparator;

/** A comparator that orders points along the direction of the segment
*  passed in on construction.
**/
class OrientedPointComparator implements Comparator {
  private final PathSegment context;

  public OrientedPointComparator (PathSegment context) {
    this.context = context;
    }

  public int compare (Object o1, Object o2) {
    Point2D2 p1 = (Point2D2) o1, p2 = (Point2D2) o2;

    if (context.isHorizontal()) {
      if (context.getStart().getX() < context.getEnd().getX()) {
        return MathUtil.compare(p1.getX(), p2.getX());
        }
      else {
        // Example: a segment from x 10 to x 0 puts a point at x 8 before one at x 2.
        return -MathUtil.compare(p1.getX(), p2.getX());
        }
      }
    else {
      if (context.getStart().getY() < context.getEnd().getY()) {
        return MathUtil.compare(p1.getY(),p2.getY());
        }
      else {
        return -MathUtil.compare(p1.getY(), p2.getY());
        }
      }
    }

}
