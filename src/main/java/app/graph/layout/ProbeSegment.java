/*
 * Adapts a ProbeEdge to the bus router base. The constructor passes the angle and threshold to the
 * base setters, and each getter forwards to the wrapped edge.
 */
package app.graph.layout;

import app.geom.Point2D2;

/**
 * Segment whose values are taken from a probe edge.
 */
class ProbeSegment extends BusRouterBase {
  private final ProbeEdge edge;

  ProbeSegment(ProbeEdge edge, double angle, int threshold) {
    this.edge = edge;
    setBendThreshold(angle);
    setMaxPerSide(threshold);
  }

  Point2D2 getAnchor() {
    // The anchor is read from the edge's endpoint on every call, so it follows later moves.
    return edge.getEndpoint().getPosition();
  }

  boolean isFlagSet() {
    return edge.isFlagSet();
  }

  double getGap() {
    return edge.getGap();
  }

  double getWidthHint() {
    return edge.getWidthHint();
  }

  double getHeightHint() {
    return edge.getHeightHint();
  }
}
