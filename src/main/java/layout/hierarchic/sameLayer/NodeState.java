package layout.hierarchic.sameLayer;

import app.graph.ItemList;

/**
 * What the layer and sequence constraints say about one same-layer candidate while the candidates
 * are chosen: the keys it must share a layer with, the keys sequenced before and after it, and
 * whether a constraint ties it to another layer.
 */
final class NodeState {
  private final Object key;
  private boolean flag;
  private ItemList others;
  private ItemList prev;
  private ItemList next;

  NodeState(Object key) {
    this.key = key;
  }

  /**
   * Marks the candidate as held by a constraint to another layer.
   */
  static void setFlag(NodeState state, boolean flag) {
    state.flag = flag;
  }

  static boolean hasFlag(NodeState state) {
    return state.flag;
  }

  /**
   * The keys the candidate must share a layer with, or null.
   */
  static ItemList list(NodeState state) {
    return state.getOthers();
  }

  ItemList getOthers() {
    return others;
  }

  /**
   * Records a key that must share the candidate's layer.
   */
  void addLink(Object other) {
    if (others == null) {
      others = new ItemList();
    }
    others.add(other);
  }

  /**
   * Records a key sequenced before the candidate (before is true) or after it.
   */
  void addOrderedLink(Object other, boolean before) {
    if (before) {
      if (prev == null) {
        prev = new ItemList();
      }
      prev.add(other);
    } else {
      if (next == null) {
        next = new ItemList();
      }
      next.add(other);
    }
  }

  ItemList getPrev() {
    return prev;
  }

  ItemList getNext() {
    return next;
  }

  boolean containsPrev(Object other) {
    return prev != null && prev.contains(other);
  }

  boolean containsNext(Object other) {
    return next != null && next.contains(other);
  }
}
