package layout.hierarchic.sameLayer;

/**
 * Brings the layers back into order after a step inserted nodes or layers.
 */
interface PostProcessor {
  /**
   * Drops what the step left behind in the layers.
   */
  void cleanup(LayerList layers);

  /**
   * Writes each node's layer index into its record.
   */
  void normalize(LayerList layers);

  /**
   * Writes each node's position within its layer into its record.
   */
  void refresh(LayerList layers);
}
