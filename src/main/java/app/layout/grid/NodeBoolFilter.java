package app.layout.grid;

import app.base.Edge;
import app.util.LookupAdapter;

class NodeBoolFilter extends LookupAdapter {
  private final BendRouter router;

  NodeBoolFilter(BendRouter router) {
    this.router = router;
  }

  /**
   * The argument must be an Edge. The router decides whether it counts.
   */
  public boolean getBool(Object node) {
    return BendRouter.isRoutable(router, (Edge) node);
  }
}
