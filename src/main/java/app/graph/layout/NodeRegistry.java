package app.graph.layout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.graph.ItemList;
import app.graph.PointCursor;

/**
 * Keeps objects in a list together with a map from each
 * object to its list cell.
 */
class NodeRegistry {
  final Map entries = new HashMap();
  final ItemList graph = new ItemList();

  void clear() {
    entries.clear();
    graph.clear();
  }

  void add(Object label) {
    // Duplicate adds are ignored, so each label has exactly one list cell.
    if (!entries.containsKey(label)) {
      PointCursor cursor = graph.create(label);

      entries.put(label, cursor);
    }
  }

  /**
   * Removing an unknown label does nothing.
   */
  void remove(Object label) {
    if (entries.containsKey(label)) {
      PointCursor cursor = (PointCursor) entries.remove(label);

      graph.dispose(cursor);
    }
  }

  Iterator iterator() {
    return graph.iterator();
  }

  /**
   * Matches the list length as long as only add, remove and clear change the two structures.
   */
  int size() {
    return entries.size();
  }
}
