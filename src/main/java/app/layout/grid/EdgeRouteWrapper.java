package app.layout.grid;

import app.geom.GeoRect;
import app.geom.LineSegment;
import app.geom.SegmentCursor;

/**
 * Presents one route as a segment provider. Its edge is the route's bounding rectangle.
 */
class EdgeRouteWrapper extends SegmentProvider {
  private final LineSegment route;

  EdgeRouteWrapper(LineSegment route) {
    this.route = route;
  }

  SegmentCursor[] createCursors() {
    return CursorFactory.cursorsOf(route);
  }

  public GeoRect getEdge() {
    return route.getBounds();
  }
}
