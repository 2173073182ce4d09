package app.route.connector;

import app.geom.Point2D2;

/**
 * Two crossing segments of a path, the point where they cross and how many positions lie between
 * them.
 */
final class BestPair {
  final NodeEntry first;
  final NodeEntry second;
  final Point2D2 crossing;
  final int gap;

  BestPair(NodeEntry first, NodeEntry second, Point2D2 crossing, int gap, AccessMarker marker) {
    this.first = first;
    this.second = second;
    this.crossing = crossing;
    this.gap = gap;
  }
}
