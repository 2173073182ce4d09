/*
 * Plain mutable holder for node and id arrays, an ordering and a count.
 */
package app.layout.core;

import app.graph.Node2;

final class NodeBuffer
{
 int[] order;
 int count;
 int[] ids;
 Node2[] nodes;

 NodeBuffer() {}
}
