/*
 * Assigns node layer ids into layerIds and collects the edges it reverses in reversedEdges.
 */
package app.layout2;

import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.layout.AbstractGraphLayout;

public interface Layerer {
   int assignLayers(AbstractGraphLayout graph, IntMap layerIds, EdgeGroup reversedEdges);
}
