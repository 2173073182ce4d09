package layout.hierarchic.sameLayer;

import app.layout.AbstractGraphLayout;

/**
 * Lays out the edges of the layered graph.
 */
interface RoutingStrategy {
  void layoutEdges(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data, RoutingSink sink);
}
