/*
 * Plain holder that pairs an array of nodes with an array of ids.
 */
package app.layout.core;

import app.graph.Node2;

final class NodeGroup
{
 Node2[] nodes;
 int[] ids;

 NodeGroup() {}
}
