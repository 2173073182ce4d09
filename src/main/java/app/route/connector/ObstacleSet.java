package app.route.connector;

import app.geom.DoubleRect;

/**
 * The obstacles of a routing run within the bounds of the drawing, with the engine that routes
 * around them.
 */
class ObstacleSet {
  final DoubleRect bounds;
  private final RouterEngine router;

  ObstacleSet(DoubleRect bounds, RouterEngine router) {
    this.bounds = bounds;
    this.router = router;
  }

  RouterEngine getRouter() {
    return router;
  }
}
