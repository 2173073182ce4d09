package app.layout.grouping;

import java.util.Comparator;

import app.graph.Node2;

/**
 * Used to sort the node copies based on the order in the original nodes.
 *
 */
class OrderedPathComparator implements Comparator {
  private final Comparator comparator;
  private final RouteLayout owner;

  OrderedPathComparator(final RouteLayout owner, final Comparator comparator) {
    this.owner = owner;
    this.comparator = comparator;
  }

  /**
   * Copies are mapped back to their originals before comparing. A node not copied in the current
   * run maps to null.
   */
  public int compare(final Object o1, final Object o2) {
    final Node2 a = owner.originalOf((Node2) o1);
    final Node2 a2 = owner.originalOf((Node2) o2);
    return comparator.compare(a, a2);
  }
}
