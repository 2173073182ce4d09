package app.layout.tree;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Sets the port points of a node's edges once the tree is placed.
 */
public interface PortAssigner {
    void assignPorts(AbstractGraphLayout layout, Node2 node);
}
