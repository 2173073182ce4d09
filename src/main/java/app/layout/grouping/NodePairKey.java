package app.layout.grouping;

/**
 * The two nodes a bundle of paths joins, in either order, with the group key of its paths and
 * whether the paths go through split edges. Keys that differ only in the group key are marked
 * reversed.
 */
class NodePairKey {
  final app.graph.Node2 first;
  final app.graph.Node2 second;
  final Object key;
  final boolean viaDummies;
  private boolean reversed;

  NodePairKey(app.graph.Node2 first, app.graph.Node2 second, Object key, boolean viaDummies) {
    this.first = first;
    this.second = second;
    this.key = key;
    this.viaDummies = viaDummies;
  }

  boolean reversed() {
    return reversed;
  }

  void setReversed(boolean reversed) {
    this.reversed = reversed;
  }

  public boolean equals(Object o) {
    if (!(o instanceof NodePairKey)) {
      return false;
    }
    NodePairKey other = (NodePairKey) o;
    boolean samePair = (first == other.first && second == other.second) || (first == other.second && second == other.first);
    return samePair && viaDummies == other.viaDummies && key.equals(other.key);
  }

  public int hashCode() {
    return first.hashCode() + second.hashCode() + 31 * key.hashCode() + (viaDummies ? 1 : 0);
  }
}
