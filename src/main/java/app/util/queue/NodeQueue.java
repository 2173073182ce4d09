package app.util.queue;

import app.graph.Graph;
import app.graph.Node2;

/**
 * Base of the node queues of one graph. A node's queue entry lives until it is removed; priority
 * changes move the entry.
 */
public abstract class NodeQueue implements Queue {
  protected final Graph graph;

  protected NodeQueue(Graph graph) {
    this.graph = graph;
  }

  /**
   * Throws IllegalArgumentException for a node that is not queued.
   */
  protected static void checkQueued(boolean queued, Node2 node) {
    if (!queued) {
      throw new IllegalArgumentException("node not in queue: " + node);
    }
  }
}
