package app.route.connector;

import app.geom.BoundsProvider;
import app.geom.PathSegment;
import app.geom.Point2D2;

/**
 * A segment of a path with its position in the path.
 */
final class NodeEntry extends PathSegment implements BoundsProvider {
  final int position;

  NodeEntry(Point2D2 start, Point2D2 end, int position) {
    super(start, end);
    this.position = position;
  }
}
