package app.layout.tree;

import app.geom.Bounds;
import app.graph.IntMap;

/**
 * What a layout state holds for one node: its label value, sizes in grid units, spacing, weight,
 * the order arrays and the row and column indices and cells, which stay null until set.
 */
class NodeState {
    int value;
    Bounds expandedSize;
    Bounds size;
    int spacing;
    int weight;
    OrderArray leftOrder;
    OrderArray rightOrder;
    OrderArray[] orderArrays;
    int[] rowIndices;
    int[] columnIndices;
    IntMap[] cells;
}
