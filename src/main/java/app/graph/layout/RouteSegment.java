package app.graph.layout;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.graph.Edge;
import app.graph.Node2;
import app.layout.PortSide;

/**
 * A segment of an edge path as the scope check of {@link AbstractLabelPlacer} sees it. A candidate
 * knows its index in the path and whether its edge may move; it becomes pending once it has to be
 * rerouted. A segment with a node stands for its edge in a graph whose components are the edges
 * that share a route.
 */
class RouteSegment implements BoundsProvider {
  private final Edge edge;
  private final PathSegment segment;
  private final boolean movable;
  private final int index;
  private final double margin;
  private final Node2 node;
  private boolean pending;

  /**
   * A candidate: the segment at the index of the edge path. Only the segments of a movable edge
   * may be forced. The bounds grow by the margin on every side, so that segments closer than
   * that are reported as a pair.
   */
  RouteSegment(Edge edge, PathSegment segment, boolean movable, int index, double margin) {
    this.edge = edge;
    this.segment = segment;
    this.movable = movable;
    this.index = index;
    this.margin = margin;
    this.node = null;
  }

  /**
   * A segment of the edge, represented by the node.
   */
  RouteSegment(Edge edge, PathSegment segment, Node2 node) {
    this.edge = edge;
    this.segment = segment;
    this.movable = false;
    this.index = -1;
    this.margin = 0.0;
    this.node = node;
  }

  Edge getEdge() {
    return edge;
  }

  PathSegment getSegment() {
    return segment;
  }

  PathSegment getPath() {
    return getSegment();
  }

  int getIndex() {
    return index;
  }

  Node2 getNode() {
    return node;
  }

  /**
   * Whether the edge of the segment may move, that is whether it is one of the edges to check.
   */
  boolean isEndSide() {
    return movable;
  }

  boolean isPending() {
    return pending;
  }

  /**
   * Marks the segment for rerouting.
   */
  void touch() {
    pending = true;
  }

  /**
   * Marks the segment for rerouting because its end breaks the port constraints.
   */
  void markFixed() {
    touch();
  }

  /**
   * The side the segment heads to, from its start to its end: EAST for a segment to the right,
   * SOUTH for one downwards. A segment that is not axis-parallel heads to the side of its longer
   * extent.
   */
  PortSide getValue() {
    double dx = segment.getDeltaX();
    double dy = segment.getDeltaY();
    if (Math.abs(dx) >= Math.abs(dy)) {
      return dx >= 0 ? PortSide.EAST : PortSide.WEST;
    }
    return dy >= 0 ? PortSide.SOUTH : PortSide.NORTH;
  }

  /**
   * Whether both segments run on one horizontal or vertical line and share a stretch of it.
   */
  boolean overlaps(RouteSegment other) {
    PathSegment s = other.segment;
    if (AbstractLabelPlacer.hasSpanBetween(segment) && AbstractLabelPlacer.hasSpanBetween(s)
        && AbstractLabelPlacer.sameY(segment.start(), s.start())) {
      return Math.min(segment.start().x, segment.end().x) <= Math.max(s.start().x, s.end().x)
          && Math.max(segment.start().x, segment.end().x) >= Math.min(s.start().x, s.end().x);
    }
    if (AbstractLabelPlacer.hasAlignedEnds(segment) && AbstractLabelPlacer.hasAlignedEnds(s)
        && AbstractLabelPlacer.sameX(segment.start(), s.start())) {
      return Math.min(segment.start().y, segment.end().y) <= Math.max(s.start().y, s.end().y)
          && Math.max(segment.start().y, segment.end().y) >= Math.min(s.start().y, s.end().y);
    }
    return false;
  }

  public DoubleRect getBounds() {
    DoubleRect box = segment.getBounds();
    return new DoubleRect(box.x - margin, box.y - margin, box.width + 2 * margin, box.height + 2 * margin);
  }

  static PathSegment segmentOf(RouteSegment s) {
    return s.segment;
  }

  static int indexOf(RouteSegment s) {
    return s.index;
  }

  static Node2 nodeOf(RouteSegment s) {
    return s.node;
  }
}
