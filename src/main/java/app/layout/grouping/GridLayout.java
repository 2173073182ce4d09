/*
 * Places a graph's nodes in a grid whose shape follows aspectRatio, then reports the layout as
 * done. A first pass over the node cursor records each node's size and the largest size per
 * column. A second pass visits the nodes in the same order and places each column as a row of
 * centers along x, snaking back and forth. Successive columns are stacked along y.
 */
package app.layout.grouping;

import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.util.Maps;

/**
 * Layout group nodes as a grid.
 */
class GridLayout extends RouteLayout
{
  //-------------------------------------------------------------------------
  // fields

  private double padding = 5;
  private double aspectRatio = 1;

  //-------------------------------------------------------------------------
  // accessor

  public double getPadding()
  {
    return padding;
  }

  public void setPadding(double padding)
  {
    this.padding = padding;
  }

  public double getAspectRatio()
  {
    return aspectRatio;
  }

  public void setAspectRatio(double aspectRatio)
  {
    this.aspectRatio = aspectRatio;
  }

  //-------------------------------------------------------------------------
  // core

  protected void applyToGraph(AbstractGraphLayout g)
  {
    arrange(g);
    BusRouteGeometry.layoutDone(g);
  }

  //-------------------------------------------------------------------------
  // internals

  private void arrange(AbstractGraphLayout g)
  {
    // For example, 10 nodes with aspectRatio 1 give ceil(sqrt(10)) = 4 columns and ceil(10 / 4) =
    // 3 rows.
    final int columnCount = (int) Math.ceil(Math.sqrt(g.nodeCount() / aspectRatio));
    final int rowCount = (int) Math.ceil(g.getNodeCount() / (double) columnCount);

    // calculate the max width per column
    final double[] maxWidths = new double[columnCount];
    final NodeCursor nc = g.nodeCursor();
    final IntMap nodeSizes = Maps.createIntMap(new double[g.getNodeCount()]);
    for (int col = 0; col < columnCount; col++) {
      double width = .0;
      // The loop stops when the cursor runs out, so the last column may hold fewer than rowCount
      // nodes.
      for (int row = 0; nc.ok() && row < rowCount; row++, nc.next()) {
        final double nodeRadius = LayoutMath.nodeRadius(g, nc.node());
        nodeSizes.put(nc.node(), nodeRadius);
        width = Math.max(width, nodeRadius);
      }
      maxWidths[col] = width;
    }
    // The cursor is rewound so the second pass meets the nodes in the same order, and therefore in
    // the same columns, as the first pass.
    nc.toStart();

    // arrange grid, alternating the direction of each column
    double wholex = nodeSizes.getDouble(nc.node()) * 0.5, wholey = .0;
    // sideswitch alternates between 1 and -2, because ~1 is -2 and ~(-2) is 1; only its sign is
    // tested.
    for (int col = 0, sideswitch = 1; col < columnCount; col++) {
      wholey += maxWidths[col] * 0.5;
      double previoussize = .0;
      for (int row = 0; nc.ok() && row < rowCount; row++, nc.next()) {
        final Node2 v = nc.node();
        final double w = nodeSizes.getDouble(v);
        if (row > 0) {
          if (sideswitch > 0) {
            // The gap between neighboring centers is half of each size plus padding; sizes 4 and 6
            // with padding 5 give 2 + 5 + 3 = 10.
            wholex += previoussize * 0.5 + padding + w * 0.5;
          } else {
            wholex -= previoussize * 0.5 + padding + w * 0.5;
          }
        }
        g.setCenterXY(v, wholex, wholey);
        previoussize = w;
      }
      // Moving by the rest of this column's largest size plus padding places the next column clear
      // of this one.
      wholey += maxWidths[col] * 0.5 + padding;
      sideswitch = ~sideswitch;
    }
  }

}
