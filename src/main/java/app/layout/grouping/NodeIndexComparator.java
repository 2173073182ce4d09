package app.layout.grouping;

import java.util.Comparator;

import app.graph.IntMap;

/**
 * Orders nodes by the int the map holds for them.
 */
class NodeIndexComparator implements Comparator {
  private final IntMap indices;

  NodeIndexComparator(NodeGroupLayout layout, IntMap indices) {
    this.indices = indices;
  }

  public int compare(Object o1, Object o2) {
    return indices.getInt(o1) - indices.getInt(o2);
  }
}
