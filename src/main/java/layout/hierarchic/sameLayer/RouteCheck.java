package layout.hierarchic.sameLayer;

import app.graph.Edge;
import layout.EdgeConstraint;

/**
 * Tells whether a constraint of an edge is to be read from the other end: for an edge the layout
 * turned, unless the check says its constraints were given for the turned edge.
 */
final class RouteCheck {
  private final boolean givenForLayout;

  RouteCheck(boolean givenForLayout) {
    this.givenForLayout = givenForLayout;
  }

  static boolean isReversed(LayoutDataStore data, RouteCheck check, Edge edge, EdgeConstraint constraint) {
    return data.getEdgeData(edge).isReversed() && (check == null || !check.givenForLayout);
  }
}
