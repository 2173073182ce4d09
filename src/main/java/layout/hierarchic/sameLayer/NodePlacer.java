/*
 * Declares the placement operations: whole-graph sweeps forward and in reverse, per-edge-group
 * sweeps for one node and edge within a single layer, and placements upward, downward, left, right
 * and in general. Every method works on the graph, and all but sweepNode also receive an
 * ItemFactory for creating or changing items.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

interface NodePlacer {
    void sweepNode(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data);

    void sweepEdgeGroup(AbstractGraphLayout graph, Layer layer, LayoutDataProvider edgeData, ItemFactory factory, Node2 node, Edge edge);

    void sweepReverseEdgeGroup(AbstractGraphLayout graph, Layer layer, LayoutDataProvider edgeData, ItemFactory factory, Node2 node, Edge edge);

    void sweepNodeReverse(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data, ItemFactory factory);

    void placeNodeUp(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data, ItemFactory factory);

    void placeNodeDown(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data, ItemFactory factory);

    void placeNodeLeft(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data, ItemFactory factory);

    void placeNodeRight(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data, ItemFactory factory);

    void placeNode(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data, ItemFactory factory);
}
