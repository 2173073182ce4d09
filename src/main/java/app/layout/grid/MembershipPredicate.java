/*
 * Boolean view that answers true for a key exactly when the enclosing layout node's node set
 * contains it; the set is looked up on each call.
 */
package app.layout.grid;

import app.util.ForwardingMap;

class MembershipPredicate extends ForwardingMap {
  private final LayoutNode outer;

  MembershipPredicate(LayoutNode outer) {
    this.outer = outer;
  }

  public boolean getBool(Object key) {
    return LayoutNode.getNodeSet(outer).contains(key);
  }
}
