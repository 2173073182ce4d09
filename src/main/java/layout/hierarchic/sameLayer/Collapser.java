package layout.hierarchic.sameLayer;

import app.layout.AbstractGraphLayout;

/**
 * Drops the empty layers a group's layering left.
 */
final class Collapser {
  private Collapser() {
  }

  static void collapse(AbstractGraphLayout graph, LayerList layers) {
    for (int i = layers.size() - 1; i >= 0; i--) {
      if (layers.getNode(i).getNodes().isEmpty()) {
        layers.removeAt(i);
      }
    }
  }
}
