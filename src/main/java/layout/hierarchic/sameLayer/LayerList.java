package layout.hierarchic.sameLayer;

/**
 * The layers of a layered layout, top to bottom. Layer i holds the nodes of layer index i, in
 * their order from left to right.
 */
public interface LayerList {

  /**
   * Returns the number of layers.
   */
  int size();

  /**
   * Returns the layer at the given index.
   */
  Layer getNode(int index);

  /**
   * Same as {@link #getNode(int)}.
   */
  default Layer getLayer(int index) {
    return getNode(index);
  }

  /**
   * Inserts an empty layer of the given type at the index; the layers from there on move one index
   * down. An index equal to {@link #size()} appends.
   */
  Layer insertNode(byte type, int index);

  /**
   * Same as {@link #insertNode(byte, int)}.
   */
  default Layer insertLayer(byte type, int index) {
    return insertNode(type, index);
  }

  /**
   * Removes the layer at the index; the layers after it move one index up.
   */
  void removeAt(int index);

  /**
   * Returns a new, empty list of the same kind, for layering a part of the graph on its own.
   */
  LayerList copy();
}
