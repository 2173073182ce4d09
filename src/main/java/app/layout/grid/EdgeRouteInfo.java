/*
 * Plain mutable holder that bundles an edge with the port side, anchor point and reversal flag
 * used when routing it.
 */
package app.layout.grid;

import app.graph.Edge;
import app.geom.Point2D2;
import app.layout.PortSide;

/**
 * Carries the essential edge layout information.
 *
 */
class EdgeRouteInfo {

  Edge edge;
  PortSide region;
  Point2D2 anchor;
  boolean reversed;

  EdgeRouteInfo(Edge edge, PortSide region, Point2D2 anchor, boolean reversed) {
    this.edge = edge;
    this.region = region;
    this.anchor = anchor;
    this.reversed = reversed;
  }
}
