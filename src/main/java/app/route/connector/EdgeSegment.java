package app.route.connector;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.graph.Edge;

/**
 * A segment of the path of an edge, as swept for touching and overlapping routes.
 */
final class EdgeSegment implements BoundsProvider {
  private final Edge edge;
  private final PathSegment segment;

  EdgeSegment(Edge edge, PathSegment segment) {
    this.edge = edge;
    this.segment = segment;
  }

  public DoubleRect getBounds() {
    return segment.getBounds();
  }

  static Edge edgeOf(EdgeSegment segment) {
    return segment.edge;
  }

  static PathSegment segmentOf(EdgeSegment segment) {
    return segment.segment;
  }
}
