/*
 * Forwards each visited indexed result to the port router, which routes the port at that result's
 * index.
 */
package app.layout.grid;

import app.layout.routing.PortRouter;

class PortLayoutAdapter implements Callback {

  private final PortRouter router;

  PortLayoutAdapter(PortRouter router) {
    this.router = router;
  }

  public void visit(IndexedValue result) {
    router.routePort(result.getIndex());
  }
}
