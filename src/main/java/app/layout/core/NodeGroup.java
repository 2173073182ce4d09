package app.layout.core;

import app.graph.Node;

/**
 * Holder of a node array and an id array. Both are null after construction.
 */
final class NodeGroup
{
 Node[] nodes;
 int[] ids;

 NodeGroup() {}
}
