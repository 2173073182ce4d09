/*
 * Boolean map whose answer for each key, taken as an Edge, is whether BendRouter.isRoutable
 * accepts it for the given router.
 */
package app.layout.grid;

import app.graph.Edge;
import app.util.ForwardingMap;

class NodeBoolFilter extends ForwardingMap {
  private final BendRouter router;

  NodeBoolFilter(BendRouter router) {
    this.router = router;
  }

  public boolean getBool(Object node) {
    return BendRouter.isRoutable(router, (Edge) node);
  }
}
