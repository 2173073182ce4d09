package app.route.connector;

import app.layout.PortSide;

/**
 * The side of the segment that leads from one segment of a route to a parallel one (see
 * {@link PathSegment} for sides).
 */
final class CornerResolver {
  private CornerResolver() {
  }

  /**
   * The side of the segment from the line of the first shape to the line of the second, for a
   * first segment of the given side.
   */
  static PortSide resolve(SegmentShape first, SegmentShape second, PortSide side) {
    boolean increasing = second.getValue() > first.getValue();
    if (side.isHorizontal()) {
      // From one horizontal line to another: running down has the east side, up the west side.
      return increasing ? PortSide.EAST : PortSide.WEST;
    }
    // From one vertical line to another: running right has the north side, left the south side.
    return increasing ? PortSide.NORTH : PortSide.SOUTH;
  }
}
