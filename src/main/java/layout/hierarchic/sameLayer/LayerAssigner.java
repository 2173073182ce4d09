package layout.hierarchic.sameLayer;

/**
 * The layer index of every node, by node index.
 */
final class LayerAssigner {
  private final int[] layerIndexes;

  LayerAssigner(int[] layerIndexes) {
    this.layerIndexes = layerIndexes;
  }

  static int[] getLayerIndexes(LayerAssigner assigner) {
    return assigner.layerIndexes;
  }
}
