package app.layout.grouping;

import java.util.Comparator;

import app.util.MathUtil;

/**
 * Compares two path groups by their node count, at the same time preferring
 * larger sets (descending order).
 */
class PathOrderComparator implements Comparator {
  /**
   * Negated so that larger node counts sort first. Equal counts compare as 0.
   */
  public int compare(final Object o1, final Object o2) {
    return -MathUtil.compare(((NodeGroup) o1).nodeCount(), ((NodeGroup) o2).nodeCount());
  }
}
