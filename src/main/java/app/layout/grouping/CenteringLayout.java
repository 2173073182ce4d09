/*
 * Runs a curve layout on a graph while keeping the center of the nodes' bounding box where it was.
 * applyToGraph measures that center, lets the inner layouter run in mode 0 when centered is set
 * and mode 1 otherwise, measures the center again, and shifts every node by the difference.
 */
package app.layout.grouping;

import java.awt.geom.Rectangle2D;

import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.curve.CurveLayouter;

class CenteringLayout extends RouteLayout
{
  //-------------------------------------------------------------------------
  // fields

  private boolean centered;
  private final CurveLayouter innerLayouter = new CurveLayouter();

  //-------------------------------------------------------------------------
  // accessors

  public boolean getCentered() { return centered; }

  public void setCentered(boolean centered) { this.centered = centered; }

  //-------------------------------------------------------------------------
  // core

  protected void applyToGraph(AbstractGraphLayout g)
  {
    final Point2D2 correction = centerOf(g);
    // The mode is set again on every call, so changing the centered flag takes effect on the next
    // layout run.
    innerLayouter.setMode(centered ? 0 : 1);
    innerLayouter.doLayout(g);
    final Point2D2 placement = centerOf(g);
    // move the nodes back so that their center stays where it was
    if (correction.x != placement.x || correction.y != placement.y) {
      // For example, a center at (10, 20) before and (14, 18) after moves all nodes by (-4, 2).
      BusRouteGeometry.moveBy(g, g.nodeCursor(), correction.x - placement.x, correction.y - placement.y);
    }
  }

  //-------------------------------------------------------------------------
  // helper

  private static Point2D2 centerOf(AbstractGraphLayout g)
  {
    final Rectangle2D graphBounds = BusRouteGeometry.boundsOf(g, g.nodeCursor());
    return new Point2D2(graphBounds.getCenterX(), graphBounds.getCenterY());
  }

}
