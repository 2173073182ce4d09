package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.layout.FixableFlag;

/**
 * Receives what the same-layer edge routing decides about an edge: that it is routed as a
 * same-layer edge, and the port constraints of its ends.
 */
interface RouteCallback {
  /**
   * The edge runs between two nodes of one layer and is routed by the same-layer routing.
   */
  void notifyEdge(Edge edge);

  void clearPortConstraints(Edge edge);

  void setPortConstraint(Edge edge, boolean atSource, FixableFlag constraint);
}
