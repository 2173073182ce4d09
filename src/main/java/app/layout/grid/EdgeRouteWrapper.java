package app.layout.grid;

import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.geom.SegmentCursor;

/**
 * Presents one route as a segment provider. Its bounds are the route's bounding rectangle.
 */
class EdgeRouteWrapper extends SegmentProvider {
  private final PathSegment route;

  EdgeRouteWrapper(PathSegment route) {
    this.route = route;
  }

  SegmentCursor[] createCursors() {
    return CursorFactory.cursorsOf(route);
  }

  public DoubleRect getBounds() {
    return route.getBounds();
  }
}
