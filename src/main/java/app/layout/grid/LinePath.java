/*
 * Segment source over one rectangle: cursors come from SegmentUtil.fromRect, and the bounds are
 * the rectangle itself.
 */
package app.layout.grid;

class LinePath extends SegmentProvider {
  private final app.geom.DoubleRect anchor;

  LinePath(final app.geom.DoubleRect anchor) {
    this.anchor = anchor;
  }

  app.geom.SegmentCursor[] createCursors() {
    return SegmentUtil.fromRect(anchor);
  }

  public app.geom.DoubleRect getBounds() {
    return this.anchor;
  }
}
