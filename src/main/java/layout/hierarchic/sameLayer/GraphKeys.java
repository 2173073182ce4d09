package layout.hierarchic.sameLayer;

/**
 * Keys of the maps on a sequence-constraint memento graph.
 */
public final class GraphKeys {
  /**
   * The provider under this key answers, for any key, the map from an item to its memento node.
   */
  public static final Object NODE_INDEX = "SequenceConstraints.NODE_INDEX";

  private GraphKeys() {
  }
}
