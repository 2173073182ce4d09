package layout.hierarchic.sameLayer;

/**
 * Keys of the maps on a sequence-constraint memento graph.
 */
public final class GraphKeys {
  /**
   * The provider under this key answers, for any key, the map from an item to its memento node.
   */
  public static final Object NODE_INDEX = "SequenceConstraints.NODE_INDEX";

  /**
   * Node provider of the memento graph: a Boolean for the items whose place in the sequence is
   * fixed.
   */
  public static final Object FIXED_KEY = "SequenceConstraints.FIXED";

  private GraphKeys() {
  }
}
