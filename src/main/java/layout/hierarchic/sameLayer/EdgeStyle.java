package layout.hierarchic.sameLayer;

/**
 * The distances an edge keeps: the least length of its first and last segment, its least length,
 * its distance to other edges, the length of a cut corner, and its routing style.
 */
final class EdgeStyle {
  private final double minFirstSegmentLength;
  private final double minLastSegmentLength;
  private final double minLength;
  private final double minDistance;
  private final double cornerLength;
  private final RoutingStyle routingStyle;

  EdgeStyle(double minFirstSegmentLength, double minLastSegmentLength, double minLength,
      double minDistance, double cornerLength, RoutingStyle routingStyle) {
    this.minFirstSegmentLength = minFirstSegmentLength;
    this.minLastSegmentLength = minLastSegmentLength;
    this.minLength = minLength;
    this.minDistance = minDistance;
    this.cornerLength = cornerLength;
    this.routingStyle = routingStyle;
  }

  double getMinFirstSegmentLength() {
    return minFirstSegmentLength;
  }

  double getMinLastSegmentLength() {
    return minLastSegmentLength;
  }

  double getMinLength() {
    return minLength;
  }

  double getMinDistance() {
    return minDistance;
  }

  double getCornerLength() {
    return cornerLength;
  }

  RoutingStyle getRoutingStyle() {
    return routingStyle;
  }
}
