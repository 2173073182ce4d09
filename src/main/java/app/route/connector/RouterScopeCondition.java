package app.route.connector;

import app.graph.Edge;
import app.graph.NodeMap;
import app.util.ForwardingMap;

 /** Decides per edge whether it belongs to the original routing scope:
  *  scope 0 accepts every edge, scope 4 edges with an accepted end node,
  *  scope 2 the accepted edges.
  * @see RouterStateBackup
  */
 class RouterScopeCondition extends ForwardingMap {
  private final byte scope;
  private final NodeMap firstData;
  private final NodeMap secondData;

  RouterScopeCondition (byte scope, NodeMap anyEndFunctor, NodeMap sourceFunctor) {
    this.scope = scope;
    firstData = anyEndFunctor;
    secondData = sourceFunctor;
    }

  /**
   * Any scope other than 0, 2 or 4 throws on the first query, not on construction.
   */
  public boolean getBool (Object o) {
    if (scope == 0)
      return true;
    else if (scope == 4) {
      Edge h = (Edge) o;
      // A missing node provider accepts every edge; otherwise an edge passes if either end node is
      // accepted.
      if (firstData == null || firstData.getBool(h.source())
          || firstData.getBool(h.target())) {
        return true;
        }
      else
        return false;
      }
    else if (scope == 2) {
      // Scope 2 looks up the edge itself; a missing provider accepts all edges.
      if (secondData == null || secondData.getBool(o)) {
        return true;
        }
      else
        return false;
      }
    else
      throw new IllegalStateException("Unknown original router scope: " + scope);
    }
 }
