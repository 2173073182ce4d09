package app.route.connector;

import app.geom.PathSegment;
import app.geom.Point2D2;

/**
 * A segment of a drawn route that can be shifted aside by an offset, for example so that the
 * routes of a group of edges lie side by side, and shifted back.
 */
class StyleSegment {
  private final double dx;
  private final double dy;
  private PathSegment segment;

  StyleSegment(PathSegment segment, double dx, double dy) {
    this.segment = segment;
    this.dx = dx;
    this.dy = dy;
  }

  PathSegment getSegment() {
    return segment;
  }

  void shift() {
    move(dx, dy);
  }

  void unshift() {
    move(-dx, -dy);
  }

  void apply() {
    shift();
  }

  void remove() {
    unshift();
  }

  private void move(double x, double y) {
    Point2D2 start = segment.getStart();
    Point2D2 end = segment.getEnd();
    segment = new PathSegment(new Point2D2(start.x + x, start.y + y), new Point2D2(end.x + x, end.y + y));
  }
}
