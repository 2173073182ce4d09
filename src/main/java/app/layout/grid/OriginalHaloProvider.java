package app.layout.grid;

import app.util.ForwardingMap;
import app.graph.IntMap;
import app.graph.NodeMap;

// this provider mediates the original halo-DP
// of the layout graph - it is a kind of special
// decorator that first delegates to our internal
// map but uses the provided original DP as fallback.
class OriginalHaloProvider extends ForwardingMap {

  OriginalHaloProvider(IntMap haloDp, NodeMap origDp) {
    this.halos = haloDp;
    this.originalHaloDp = origDp;
  }

  /**
   * The internal halo wins. The original provider is asked only when the internal map returns
   * null, and if there is no original provider the result is null.
   */
  public Object get(Object key) {
    final Object halo = halos.get(key);
    return halo != null ? halo : this.originalHaloDp == null ? null : this.originalHaloDp.get(key);
  }

  private final IntMap halos;
  private final NodeMap originalHaloDp;
}
