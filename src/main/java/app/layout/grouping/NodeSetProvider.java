package app.layout.grouping;

import app.algo.NodeIteratorFactory;
import app.graph.Graph;
import app.graph.NodeCursor;
import app.graph.NodeList;

class NodeSetProvider implements NodeIteratorFactory
{
  private final NodeList nodes;

  NodeSetProvider(NodeList nodes)
  {
    this.nodes = nodes;
  }

  /**
   * The graph argument is ignored; this always returns a cursor over the list given at
   * construction.
   */
  public NodeCursor nodes(Graph graph)
  {
    return nodes.cursor();
  }
}
