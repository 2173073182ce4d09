package app.layout.tree;

import app.graph.Node2;
import app.graph.NodeMap;

/**
 * A value per node read from a data provider, by which ValueComparator2 orders edges.
 */
class ValueTable {
    private final NodeMap values;

    ValueTable(NodeMap values) {
        this.values = values;
    }

    static ValueTable unwrap(ValueTable table) {
        return table;
    }

    double valueOf(Node2 node) {
        return this.values.getDouble(node);
    }
}
