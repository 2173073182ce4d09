/*
 * Segment source over a geometry: cursors come from SegmentUtil.fromGeometry, and the bounds are
 * asked of the geometry on each call.
 */
package app.layout.grid;

class PointPath extends SegmentProvider {
  private final app.geom.Geometry points;

  PointPath(final app.geom.Geometry points) {
    this.points = points;
  }

  app.geom.SegmentCursor[] createCursors() {
    return SegmentUtil.fromGeometry(points);
  }

  public app.geom.DoubleRect getBounds() {
    return this.points.getBounds();
  }
}
