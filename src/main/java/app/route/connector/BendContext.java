package app.route.connector;

import app.geom.Point2D2;

/**
 * The grid routes and label boxes snap to: the distance of its lines and its origin.
 */
final class BendContext {
  private final double step;
  private final Point2D2 origin;

  BendContext(double step, Point2D2 origin) {
    this.step = step;
    this.origin = origin;
  }

  double getStep() {
    return step;
  }

  Point2D2 getOrigin() {
    return origin;
  }
}
