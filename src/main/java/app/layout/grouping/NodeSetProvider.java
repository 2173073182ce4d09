/*
 * Supplies a cursor over a fixed node collection, whatever graph is passed in.
 */
package app.layout.grouping;

import app.algo.NodeIteratorFactory;
import app.graph.Graph;
import app.graph.NodeCursor;
import app.graph.NodeCollection;

class NodeSetProvider implements NodeIteratorFactory
{
  private final NodeCollection nodes;

  NodeSetProvider(NodeCollection nodes)
  {
    this.nodes = nodes;
  }

  public NodeCursor nodes(Graph graph)
  {
    return nodes.cursor();
  }
}
