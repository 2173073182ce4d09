/*
 * Orders edges by one coordinate of their absolute source points, x when built with horizontal set
 * and y otherwise, so sorting a list of edges lines up their source ends along that axis.
 */
package app.route.connector;

import app.graph.Edge;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.util.MathUtil;
import java.util.Comparator;

/** Orders edges by the coordinate of their absolute source point along one axis. */
class AxisCoordinateComparator implements Comparator {

  private final AbstractGraphLayout graph;
  private final boolean horizontal;
  private final RouterState layout;

  AxisCoordinateComparator (RouterState layout, AbstractGraphLayout graph, boolean horizontal) {
    this.layout=layout;
    this.graph = graph;
    this.horizontal = horizontal;
    }

  public int compare (Object o1, Object o2) {
    Edge h = (Edge) o1;
    Edge k = (Edge) o2;

    // Each comparison asks the layout for both source points again; nothing is cached between
    // calls.
    Point2D2 p = graph.getAbsoluteSourcePoint(h);
    Point2D2 q = graph.getAbsoluteSourcePoint(k);

    if (horizontal)
      return MathUtil.compare(p.getX(), q.getX());
    else
      return MathUtil.compare(p.getY(), q.getY());
    }

}
