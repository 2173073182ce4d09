package app.layout.tree;

import app.graph.Node2;

/**
 * Chooses the placers of a tree by the class the layout solver gives each node: 0 a plain node,
 * 1 a node with a marked child, 2 a node with at least four children that are all leaves, 3 a
 * node with one child, 4 a marked node; 5 is a marked node with four or more leaf children. Nodes
 * of class 4 get a placer that puts their children extent apart, where the extent starts as the
 * larger of lower and upper.
 */
public interface LayoutOwner {
    double lower();

    double upper();

    /**
     * The size the owner's operations work with.
     */
    double getSize();

    /**
     * The placer of a node of the class; primary tells that a mark of class 3 was kept.
     */
    NodePlacer createOperation(Node2 node, int nodeClass, boolean primary);
}
