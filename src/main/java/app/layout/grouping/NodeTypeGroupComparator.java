package app.layout.grouping;

import java.util.HashMap;
import java.util.Map;

import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.util.Maps;

/**
 * Orders nodes by their type (NODE_TYPE_KEY data), types in the order they first occur in the
 * graph; nodes of one type by the base comparator.
 */
class NodeTypeGroupComparator extends AbstractPathComparator {
  private final NodeMap typeIndex;

  NodeTypeGroupComparator(AbstractGraphLayout graph, NodeMap types) {
    this.typeIndex = buildTypeIndex(graph, types);
  }

  public int compare(Object o1, Object o2) {
    int result = typeIndex.getInt(o1) - typeIndex.getInt(o2);
    return result != 0 || getComparator() == null ? result : getComparator().compare(o1, o2);
  }

  /**
   * The index of each node's type.
   */
  static NodeMap buildTypeIndex(AbstractGraphLayout graph, NodeMap types) {
    Map indices = new HashMap();
    NodeMap result = Maps.createIntMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Object type = types.get(nc.node());
      if (!indices.containsKey(type)) {
        indices.put(type, Integer.valueOf(indices.size()));
      }
      ((app.graph.IntMap) result).setInt(nc.node(), ((Integer) indices.get(type)).intValue());
    }
    return result;
  }
}
