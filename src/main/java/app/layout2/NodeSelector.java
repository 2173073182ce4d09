package app.layout2;

import app.graph.IntMap;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;

/**
 * Orders the nodes of each layer.
 */
public interface NodeSelector {
   /**
    * Returns the layers, top to bottom, each with its nodes in order from left to right. layerIds
    * holds the layer of every node, 0 to layerCount - 1.
    */
   NodeCollection[] selectNodes(AbstractGraphLayout graph, IntMap layerIds, int layerCount);
}
