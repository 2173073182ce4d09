package layout.hierarchic.sameLayer;

import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout2.ConstraintLayering;

/**
 * Where the layering reads the weight of each edge.
 */
final class LayerValues {
  /**
   * The key of the edge weights the layering reads.
   */
  static final Object KEY = ConstraintLayering.EDGE_WEIGHTS_DP_KEY;

  private LayerValues() {
  }

  /**
   * The edge weights of the graph, or null.
   */
  static NodeMap getValues(AbstractGraphLayout graph) {
    return graph.getDataProvider(KEY);
  }
}
