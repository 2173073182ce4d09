/*
 * Collects the edges that touch a reference node under a key, along with the node at the other end
 * of each edge. Edges go into an EdgeGroup and the opposite nodes into a NodeCollection, and both
 * are exposed as cursors.
 */
package app.layout.grouping;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeCollection;

/**
 * Group of edges adjacent to a reference node, together with their opposite nodes.
 */
class GroupBuilder
{
  private final Object key;
  private final EdgeGroup groupEdges;
  private final NodeCollection groupNodes;
  private final Node2 refNode;

  GroupBuilder(final Object key, final Node2 refNode)
  {
    this.key = key;
    this.refNode = refNode;
    this.groupEdges = new EdgeGroup();
    this.groupNodes = new NodeCollection();
  }

  Object getKey()
  {
    return key;
  }

  void addEdge(final Edge e)
  {
    // Rejecting edges that do not touch refNode keeps opposite(refNode) meaningful for every
    // stored edge.
    if (!(e.getSource() == refNode || e.getTarget() == refNode)) {
      throw new IllegalStateException("Edge cannot be added to group because it is not adjacent to refNode");
    }
    groupEdges.add(e);
    groupNodes.add(e.opposite(refNode));
  }

  Node2 getRefNode()
  {
    return refNode;
  }

  EdgeCursor getEdges()
  {
    return groupEdges.edges();
  }

  NodeCursor nodeIterator()
  {
    return groupNodes.cursor();
  }
}
