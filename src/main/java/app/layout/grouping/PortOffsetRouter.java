package app.layout.grouping;

import java.awt.geom.Rectangle2D;

import app.geom.GeometryUtil;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.curve.CurveLayouter;

/**
 * Lays out the nodes around an anchor point with a {@link CurveLayouter}.
 */
class PortOffsetRouter extends RouteLayout {
  private final CurveLayouter adjuster = new CurveLayouter();

  private double offset;
  private Point2D2 anchor;

  public double getOffset() {
    return offset;
  }

  public void setOffset(final double offset) {
    this.offset = offset;
  }

  public Point2D2 getAnchor() {
    return anchor;
  }

  public void setAnchor(final Point2D2 anchor) {
    this.anchor = anchor;
  }

  @Override
  protected void applyToGraph(final AbstractGraphLayout graph) {
    // lay out relative to the anchor, which falls back to the center of the nodes
    Point2D2 pos = anchor;
    if (pos == null) {
      // The fallback is the center of the bounding box of all nodes.
      pos = centerOf(graph);
    }
    // Shifts the nodes so that pos lies at the origin for the curve layout, then shifts them back
    // by the same amount. Both shifts are skipped when pos is already the origin.
    if (pos.x != 0 || pos.y != 0) {
      BusRouteGeometry.translate(graph, graph.nodeCursor(), -pos.x, -pos.y);
    }
    adjuster.setMode(2);
    // offset is the angle to turn by, in radians.
    adjuster.setRadius(offset);
    adjuster.doLayout(graph);
    if (pos.x != 0 || pos.y != 0) {
      BusRouteGeometry.translate(graph, graph.nodeCursor(), pos.x, pos.y);
    }
  }
  
  /**
   * Turns the members of the layouter.
   */
  void applyTo(final AbstractGroupLayouter layouter) {
    applyLayout(layouter);
  }

  void attachTo(final AbstractGroupLayouter layouter) {
    applyLayout(layouter);
  }

  private static Point2D2 centerOf(final AbstractGraphLayout graph) {
    final Rectangle2D r = BusRouteGeometry.bounds(graph, graph.nodeCursor());
    return new Point2D2(r.getCenterX(), r.getCenterY());
  }

}
