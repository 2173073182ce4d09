package layout.hierarchic.sameLayer;

/**
 * Switches the layering steps test in their loops, and the key of the layer kinds the grid reads.
 */
final class Toggles {
  static boolean flag;

  static boolean guard;

  /**
   * The key of the node provider whose {@link LayerInfo} values tell the grid the layer kind of a
   * node.
   */
  static final Object layerKey = "HierarchicLayouter.LAYER_INFO_KEY";

  private Toggles() {
  }
}
