package app.route.connector;

/**
 * The segment of a route that an item of its path belongs to: the stretch of the whole segment
 * and its index in the route.
 */
class SegmentShape {
  private final Geometry point;
  private final int index;

  SegmentShape(Geometry point, int index) {
    this.point = point;
    this.index = index;
  }

  Geometry getPoint() {
    return point;
  }

  int getIndex() {
    return index;
  }

  /**
   * The coordinate of the segment's line across its direction of travel.
   */
  double getValue() {
    return point.getRange();
  }

  /**
   * The width of the stretch across its direction of travel, 0 for an exact segment.
   */
  double getSpan() {
    return point.getSpan();
  }

  /**
   * Whether the other shape lies on the same line, travelled along the same axis.
   */
  boolean isSameAs(SegmentShape other) {
    return other != null && other.point.isHorizontal() == point.isHorizontal() && other.getValue() == getValue();
  }

  /**
   * The shape that covers both, with the index of the first.
   */
  static SegmentShape merge(SegmentShape first, SegmentShape second) {
    return new SegmentShape(Geometry.spanOf(first.point, second.point), first.index);
  }
}
