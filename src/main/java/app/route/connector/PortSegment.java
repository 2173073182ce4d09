package app.route.connector;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.layout.PortSide;

/**
 * A segment of a route as a box along which it runs, with the side on the left of its direction
 * of travel (see {@link PathSegment}) and a position across it. A box of no width is the segment
 * itself.
 */
class PortSegment {
  private final PortSide side;
  private DoubleRect box;
  private double position;

  PortSegment(PortSide side, DoubleRect box, double position) {
    this.side = side;
    this.box = box;
    this.position = position;
  }

  PortSide getSide() {
    return side;
  }

  DoubleRect getBounds() {
    return box;
  }

  /**
   * Takes a new box and position.
   */
  void setBox(DoubleRect box, double position) {
    this.box = box;
    this.position = position;
  }

  /**
   * The length of the segment: the extent of its box along the direction of travel.
   */
  double getLength() {
    return side.isHorizontal() ? box.width : box.height;
  }

  static double lengthOf(PortSegment segment) {
    return segment.getLength();
  }

  /**
   * The point at the given distance from the start of the segment, on the middle line of its box.
   */
  Point2D2 getPoint(double distance) {
    Point2D2 center = box.getCenter();
    if (side == PortSide.NORTH) {
      return new Point2D2(box.x + distance, center.y);
    }
    if (side == PortSide.SOUTH) {
      return new Point2D2(box.getMaxX() - distance, center.y);
    }
    if (side == PortSide.EAST) {
      return new Point2D2(center.x, box.y + distance);
    }
    return new Point2D2(center.x, box.getMaxY() - distance);
  }
}
