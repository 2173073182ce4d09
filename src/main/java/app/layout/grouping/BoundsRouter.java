/*
 * Group layouter that lays out its nodes through a padded GridLayout and then adjusts the result
 * with a CenteringLayout. Its circle bounds are the bounding rectangle of its nodes. After
 * placement it measures how much of the first segment of the first and last proxy edge lies inside
 * that rectangle, and runs a centering pass on each axis where the two extents together exceed the
 * rectangle.
 */
package app.layout.grouping;

import java.awt.geom.Rectangle2D;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.util.GraphHider;

/**
 * Builds on {@link GridLayout} by performing final placements for source and
 * target port offsets and centering.
 */
class BoundsRouter extends AbstractGroupLayouter {
  /**
   * The padding of the inner layout.
   */
  private final double radius;

  BoundsRouter(final NodeCollection nodes, final AbstractGraphLayout graph,
      final double radius, final boolean reversed) {
    super(nodes, graph);
    this.radius = radius;
    this.reversed = reversed;
  }

  @Override
  RouteLayout createInnerLayouter() {
    // A new grid is built on each call, padded by the radius fixed at construction.
    final GridLayout inner = new GridLayout();
    inner.setPadding(radius);
    return inner;
  }

  @Override
  protected DoubleRect computeCircleBounds() {
    final Rectangle2D rect = BusRouteGeometry
        .bounds(graph, nodes.nodes());
    return new DoubleRect(rect.getX(), rect.getY(), rect.getWidth(), 
        rect.getHeight());
  }

  @Override
  protected boolean isApplicable() {
    return false;
  }

  @Override
  protected void placeNodes(final GraphHider nodeFilter, final Point2D2 adjust) {
    // Without proxy edges there are no end segments to measure, so nothing is moved.
    if (proxyEdges == null) {
      return;
    }
    final Rectangle2D rect = BusRouteGeometry.bounds(graph, nodes
        .nodes());
    final Bounds srcBounds = clipToBounds(graph.getEdgePathWithEnds(
        proxyEdges.firstEdge()).getSegment(0), rect);
    final Bounds tgtBounds = clipToBounds(graph.getEdgePathWithEnds(
        proxyEdges.lastEdge()).getSegment(0), rect);

    final CenteringLayout centering = new CenteringLayout();
    // The axes are checked independently, so both passes can run: the width check runs with
    // centering off, the height check with centering on. For example, widths 60 and 50 against a
    // rectangle 100 wide sum to 110, which triggers the first pass.
    if (srcBounds.getWidth() + tgtBounds.getWidth() > rect.getWidth()) {
      centering.setCentered(false);
      centering.applyLayout(this);
    }
    if (srcBounds.getHeight() + tgtBounds.getHeight() > rect.getHeight()) {
      centering.setCentered(true);
      centering.applyLayout(this);
    }
  }
  
  /**
   * Returns the extent of the given segment within the given rectangle.
   */
  private static Bounds clipToBounds(final PathSegment bounds, 
      final Rectangle2D in) {
    // clip the extent of the segment to the rectangle
    double minX = Math.min(bounds.getStart().getX(), bounds.getEnd().getX());
    double maxX = Math.max(bounds.getStart().getX(), bounds.getEnd().getX());
    minX = Math.max(minX, in.getX());
    maxX = Math.min(maxX, in.getX() + in.getWidth());
    double minY = Math.min(bounds.getStart().getY(), bounds.getEnd().getY());
    double maxY = Math.max(bounds.getStart().getY(), bounds.getEnd().getY());
    minY = Math.max(minY, in.getY());
    maxY = Math.min(maxY, in.getY() + in.getHeight());
    // Clamping at zero gives a zero extent for a segment wholly outside the rectangle. For
    // example, x from 120 to 80 against a rectangle at x 50 and width 60 clips to 80..110, a width
    // of 30.
    return new Bounds(Math.max(0, maxX - minX), Math.max(0, maxY - minY));
  }
}
