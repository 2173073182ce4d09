package app.layout.core2;

import app.graph.Node2;

/**
 * Where a node lies along one direction of a partition grid: the index of its column or row and
 * the two ends of its box.
 */
interface ConstraintVisitor {
    int indexOf(Node2 node);

    double lower(Node2 node);

    double upper(Node2 node);
}
