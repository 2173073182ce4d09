package app.route.connector;

import app.geom.DoubleRect;
import app.geom.Point2D2;

/**
 * Measures on a route. A geometry is either a stretch of a route: an axis-parallel box (a line
 * for an exact stretch) with the axis along which the route travels through it; or the measures of
 * the connection between the two end boxes of a route.
 */
final class Geometry {
  private final DoubleRect box;
  private final boolean horizontal;

  private final double length;
  private final double depth;
  private final double start;
  private final double end;

  /**
   * A stretch: the box, travelled along x when horizontal, else along y.
   */
  Geometry(DoubleRect box, boolean horizontal) {
    this(box, horizontal, 0, 0, 0, 0);
  }

  private Geometry(DoubleRect box, boolean horizontal, double length, double depth, double start, double end) {
    this.box = box;
    this.horizontal = horizontal;
    this.length = length;
    this.depth = depth;
    this.start = start;
    this.end = end;
  }

  /**
   * The stretch of a segment from one point to the other.
   */
  static Geometry of(Point2D2 from, Point2D2 to) {
    DoubleRect box = new DoubleRect(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.abs(to.x - from.x),
        Math.abs(to.y - from.y));
    return new Geometry(box, from.y == to.y);
  }

  /**
   * The measures of the connection between the two boxes: the distance of their centers, the
   * depth to which they overlap, the half diagonals of the start and end boxes and the half
   * extents of their overlap.
   */
  static Geometry between(DoubleRect source, DoubleRect target) {
    double overlapX = Math.max(0, Math.min(source.getMaxX(), target.getMaxX()) - Math.max(source.x, target.x));
    double overlapY = Math.max(0, Math.min(source.getMaxY(), target.getMaxY()) - Math.max(source.y, target.y));
    DoubleRect overlap = new DoubleRect(0, 0, overlapX, overlapY);
    return new Geometry(overlap, true, Point2D2.distance(source.getCenter(), target.getCenter()),
        Math.min(overlapX, overlapY), halfDiagonal(source), halfDiagonal(target));
  }

  private static double halfDiagonal(DoubleRect box) {
    return Math.sqrt(box.width * box.width + box.height * box.height) / 2;
  }

  boolean isHorizontal() {
    return horizontal;
  }

  /**
   * For a stretch, the coordinate where its box begins along the axis of travel.
   */
  double getValue() {
    return horizontal ? box.x : box.y;
  }

  /**
   * For a stretch, the coordinate of its box across the axis of travel.
   */
  double getRange() {
    return horizontal ? box.y : box.x;
  }

  /**
   * For a stretch, the extent of its box across the axis of travel.
   */
  double getSpan() {
    return horizontal ? box.height : box.width;
  }

  /**
   * The point of the stretch's line at the given coordinate along its axis of travel.
   */
  static Geometry fromTo(Geometry stretch, double value) {
    Point2D2 point = stretch.horizontal ? new Point2D2(value, stretch.getRange()) : new Point2D2(stretch.getRange(), value);
    return new Geometry(new DoubleRect(point.x, point.y, 0, 0), stretch.horizontal);
  }

  /**
   * The stretch whose box covers both, along the axis of the first.
   */
  static Geometry spanOf(Geometry first, Geometry second) {
    return new Geometry(boundsOf(first, second), first.horizontal);
  }

  /**
   * The smallest rectangle that holds the boxes of both.
   */
  static DoubleRect boundsOf(Geometry first, Geometry second) {
    return EdgeLabelRouting.mergeBounds(first.box, second.box);
  }

  /**
   * For a connection, the distance of the centers of its end boxes.
   */
  double getLength() {
    return length;
  }

  /**
   * For a connection, how deep the end boxes overlap: the smaller extent of their overlap.
   */
  double getDepth() {
    return depth;
  }

  /**
   * For a connection, half the diagonal of the start box.
   */
  double getStart() {
    return start;
  }

  /**
   * For a connection, half the diagonal of the end box.
   */
  double getEnd() {
    return end;
  }

  double getMinimum() {
    return Math.min(start, end);
  }

  double getMaximum() {
    return Math.max(start, end);
  }

  /**
   * For a connection, half the width of the overlap of its end boxes.
   */
  double getCenterX() {
    return box.width / 2;
  }

  /**
   * For a connection, half the height of the overlap of its end boxes.
   */
  double getCenterY() {
    return box.height / 2;
  }
}
