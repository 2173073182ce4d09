/*
 * Comparator base that stores one wrapped comparator, which package code sets and reads for
 * chaining.
 */
package app.layout.grouping;

import java.util.Comparator;

abstract class AbstractPathComparator implements Comparator {
  private Comparator baseComparator;

  Comparator getComparator() {
    return baseComparator;
  }

  void setComparator(Comparator baseComparator) {
    this.baseComparator = baseComparator;
  }
}
