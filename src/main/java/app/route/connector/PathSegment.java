package app.route.connector;

import app.layout.PortSide;

/**
 * One item of a path: a stretch of a route inside one cell. Its side is the side on the left of
 * its direction of travel: NORTH for a stretch running east, EAST for one running south, SOUTH for
 * one running west and WEST for one running north.
 */
class PathSegment {
  private final LayoutStore owner;
  private final PortSide side;
  private SegmentShape shape;

  PathSegment(LayoutStore owner, PortSide side, SegmentShape shape) {
    this.owner = owner;
    this.side = side;
    this.shape = shape;
  }

  /**
   * The cell the stretch runs through.
   */
  LayoutStore getOwner() {
    return owner;
  }

  PortSide getSide() {
    return side;
  }

  SegmentShape getShape() {
    return shape;
  }

  void setShape(SegmentShape shape) {
    this.shape = shape;
  }
}
