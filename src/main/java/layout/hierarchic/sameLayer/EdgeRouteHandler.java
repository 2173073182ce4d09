package layout.hierarchic.sameLayer;

import app.geom.Bounds;
import app.graph.Edge;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeLabel;

/**
 * Knows the labels of the edges: the room they need along a route and the labels themselves.
 */
interface EdgeRouteHandler {
  /**
   * Writes into offsets the room the labels of the edge need before (0) and after (1) its route,
   * seen from the layer for a same-layer edge.
   */
  void computeOffsets(AbstractGraphLayout graph, Edge edge, byte orientation, double[] offsets,
      boolean sameLayer, boolean ascending, LayoutDataStore data);

  /**
   * Like computeOffsets, for the labels placed at one end (side 1 at the source, 2 at the target);
   * returns their size.
   */
  Bounds computeExtent(AbstractGraphLayout graph, Edge edge, byte orientation, double[] offsets,
      boolean sameLayer, boolean ascending, byte side, LayoutDataStore data);

  EdgeLabel[] getLabels(AbstractGraphLayout graph, Edge edge);

  /**
   * What stands in the layers for a node that carries routes of its own, such as the labels of a
   * node routed as a chain; null for other nodes.
   */
  Object getNodeRoute(Node2 node);
}
