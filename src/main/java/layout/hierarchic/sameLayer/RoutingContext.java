package layout.hierarchic.sameLayer;

import app.geom.Point2D2;

/**
 * The offsets of the grid points around a node: a point of a level lies that many grid spacings
 * from the node center toward its side.
 */
final class RoutingContext {
  private final double spacing;

  RoutingContext(double spacing) {
    this.spacing = spacing;
  }

  Point2D2 offsetFor(byte side, int level) {
    double distance = level * spacing;
    switch (side) {
      case 1:
        return new Point2D2(0, -distance);
      case 2:
        return new Point2D2(0, distance);
      case 4:
        return new Point2D2(distance, 0);
      case 8:
        return new Point2D2(-distance, 0);
      default:
        return Point2D2.ZERO;
    }
  }
}
