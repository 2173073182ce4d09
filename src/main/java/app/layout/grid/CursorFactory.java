package app.layout.grid;

import app.geom.PathSegment;
import app.geom.SegmentCursor;

/**
 * Builds the side cursors of a single route: every side is the route itself.
 */
final class CursorFactory {
  private CursorFactory() {
  }

  static SegmentCursor[] cursorsOf(PathSegment route) {
    return new SegmentCursor[] {SegmentUtil.cursor(route), SegmentUtil.cursor(route), SegmentUtil.cursor(route), SegmentUtil.cursor(route)};
  }
}
