/*
 * Orders nodes by the integer each has in the priority map, highest first, by negating the
 * comparison: priorities 5 and 2 put 5 first.
 */
package app.layout.grid;

import java.util.Comparator;

class PriorityComparator implements Comparator {
  private final app.graph.NodeMap node2Priority;

  PriorityComparator(final app.graph.NodeMap node2Priority) {
    this.node2Priority = node2Priority;
  }

  public int compare(final Object o1, final Object o2) {
    return -(app.util.MathUtil.compare(this.node2Priority
        .getInt(o1), this.node2Priority.getInt(o2)));
  }
}
