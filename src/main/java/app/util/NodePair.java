/*
 * Holds two objects, possibly null, as one value made only through of, and compares and hashes it
 * by both parts in order.
 */
package app.util;

/**
 * An immutable pair of objects. Two pairs are equal when both parts are equal.
 */
public final class NodePair {
  public final Object first;

  public final Object second;

  private NodePair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public static NodePair of(Object first, Object second) {
    return new NodePair(first, second);
  }

  public boolean equals(Object other) {
    if (!(other instanceof NodePair)) {
      return false;
    }
    NodePair pair = (NodePair) other;
    return java.util.Objects.equals(first, pair.first)
        && java.util.Objects.equals(second, pair.second);
  }

  public int hashCode() {
    // A null part counts as 0, so of(null, null) hashes to 0; of(a, b) and of(b, a) are equal only
    // when a equals b.
    return java.util.Objects.hashCode(first) * 31 + java.util.Objects.hashCode(second);
  }

  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
