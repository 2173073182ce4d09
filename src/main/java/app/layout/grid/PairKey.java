/*
 * Value key for an ordered pair of objects, equal when both members are equal by equals, with null
 * members allowed.
 */
package app.layout.grid;

class PairKey {
  private final Object second;
  private final Object first;
  /**
   * Not part of equals or hashCode.
   */
  private final Config config;

  private PairKey(Config config, Object first, Object second) {
    this.config = config;
    this.first = first;
    this.second = second;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PairKey pairKey = (PairKey) o;
    if (first != null ? !first.equals(pairKey.first) : pairKey.first != null) {
      return false;
    }
    if (second != null ? !second.equals(pairKey.second) : pairKey.second != null) {
      return false;
    }

    return true;
  }

  /**
   * Order matters: (a,b) equals (b,a) only when a equals b.
   */
  public int hashCode() {
    int result = first != null ? first.hashCode() : 0;
    result = 31 * result + (second != null ? second.hashCode() : 0);
    return result;
  }

  /**
   * The marker argument is not stored.
   */
  PairKey(Config config, Object first, Object second, AccessMarker marker) {
    this(config, first, second);
  }
}
