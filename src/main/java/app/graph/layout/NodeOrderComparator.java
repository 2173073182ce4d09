/*
 * Sorts nodes in ascending order of the center x or center y that the layout reports, so one
 * comparator orders a node list along either axis; the axis is fixed at construction.
 */
package app.graph.layout;

import java.util.Comparator;

import app.layout.AbstractGraphLayout;

/**
 * Sorts nodes by the x or by the y coordinate of their center.
 */
class NodeOrderComparator implements Comparator {
  private final AbstractGraphLayout graph;
  private final boolean xAxis;

  NodeOrderComparator(AbstractGraphLayout graph, boolean xAxis) {
    this.graph = graph;
    this.xAxis = xAxis;
  }

  /**
   * Both arguments must be Node2 or the cast throws; equal centers compare as 0, so their order
   * comes from the sort.
   */
  public int compare(Object o1, Object o2) {
    app.graph.Node2 n1 = (app.graph.Node2) o1;
    app.graph.Node2 n2 = (app.graph.Node2) o2;
    if (xAxis) {
      return app.util.MathUtil.compare(graph.getCenterX(n1), graph.getCenterX(n2));
    }
    return app.util.MathUtil.compare(graph.getCenterY(n1), graph.getCenterY(n2));
  }
}
