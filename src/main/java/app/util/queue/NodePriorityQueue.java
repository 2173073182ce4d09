package app.util.queue;

import app.graph.Graph;

/**
 * A heap queue that keeps the heap positions in a node map of its own, taken from the graph and
 * given back by {@link #dispose()}.
 */
public class NodePriorityQueue extends HeapQueue {
  public NodePriorityQueue(Graph graph) {
    super(graph, graph.createNodeMap());
  }

  public void dispose() {
    super.dispose();
    graph.disposeNodeMap(getPositions());
  }
}
