package app.algo;

import app.graph.Graph;
import app.graph.NodeCursor;

/**
 * Hands out the nodes of a graph that an algorithm works on.
 */
public interface NodeIteratorFactory {
  /**
   * Returns a cursor over the chosen nodes of the graph.
   */
  NodeCursor nodes(Graph graph);
}
