/*
 * Compares SegmentKey objects lexicographically by primary, then secondary, then tertiary value
 * through MathUtil.compare, returning the first nonzero result or zero.
 */
package app.graph.layout;

import java.util.Comparator;

import app.util.MathUtil;

class SortKeyComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    final SegmentKey k1 = (SegmentKey)o1;
    final SegmentKey k2 = (SegmentKey)o2;
    int c = MathUtil.compare(k1.getPrimary(), k2.getPrimary());
    if (c != 0) { return c; }
    c = MathUtil.compare(k1.getSecondary(), k2.getSecondary());
    if (c != 0) { return c; }
    return MathUtil.compare(k1.getTertiary(), k2.getTertiary());
  }
}
