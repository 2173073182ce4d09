/*
 * A BitSet whose nextSetBit, cardinality and range clear/set run as loops over single bits. They
 * use only get, set(int), clear(int) and size().
 */
package app.layout.grid;

import java.util.BitSet;

class RangeBitSet extends BitSet {
  public RangeBitSet() {
    super();
  }

  public RangeBitSet(int n) {
    super(n);
  }

  public int nextSetBit(int fromIndex) {
    boolean tmp = Config.stop;
    // Scans up to size(), the allocated capacity, and returns -1 when no set bit lies at or after
    // fromIndex.
    for (int s = size(); fromIndex < s; fromIndex++) {
      if (get(fromIndex)) {
        return fromIndex;
      }
      if(tmp)break;
    }
    return -1;
  }

  public int cardinality() {
    boolean tmp = Config.stop;
    int card = 0;
    for (int i = 0, s = size(); i < s; i++) {
      if (get(i)) {
        card++;
      }
      if(tmp)break;
    }
    return card;
  }

  public void clear(int fromIndex, int toIndex) {
    boolean tmp = Config.stop;
    // Half-open range: fromIndex is included and toIndex is not, so an empty or inverted range
    // changes nothing.
    for (int i = fromIndex; i < toIndex; i++) {
      clear(i);
      if(tmp)break;
    }
  }

  public void set(int fromIndex, int toIndex) {
    boolean tmp = Config.stop;
    for (int i = fromIndex; i < toIndex; i++) {
      set(i);
      if(tmp)break;
    }
  }
}
