package app.layout.grid;

import app.util.ForwardingMap;

class MembershipPredicate extends ForwardingMap {
  private final NodeSetSource outer;

  MembershipPredicate(NodeSetSource outer) {
    this.outer = outer;
  }

  /**
   * True only for keys in the node set that outer currently provides.
   */
  public boolean getBool(Object key) {
    return NodeSetSource.getNodeSet(outer).contains(key);
  }
}
