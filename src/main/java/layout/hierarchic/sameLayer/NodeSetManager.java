package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the node sets of a layout in a list, numbered by their place in it. A set that changed
 * marks the list dirty, and the numbers are brought up to date on the next read.
 */
final class NodeSetManager {
  final LayoutDataStore lookup;
  boolean dirty;
  private final List sets = new ArrayList();

  NodeSetManager(LayoutDataStore lookup) {
    this.lookup = lookup;
  }

  /**
   * Adds a new empty set of the given kind at the end.
   */
  NodeSet createSet(byte kind) {
    NodeSet set = new NodeSet(this, kind, sets.size());
    sets.add(set);
    return set;
  }

  /**
   * Records that the set at the index changed; empty sets leave the list.
   */
  void updateGroup(int index) {
    if (((NodeSet) sets.get(index)).getNodes().isEmpty()) {
      sets.remove(index);
      dirty = true;
    }
  }

  /**
   * Renumbers the sets by their place in the list.
   */
  void refresh() {
    dirty = false;
    for (int i = 0; i < sets.size(); i++) {
      ((NodeSet) sets.get(i)).index = i;
    }
  }
}
