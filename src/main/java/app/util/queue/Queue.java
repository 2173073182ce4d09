package app.util.queue;

import app.graph.Node2;

/**
 * A queue of nodes ordered by int priorities: {@link #removeMin()} returns a node with the
 * smallest priority. A node is in the queue at most once, and its priority can be changed while
 * it is queued.
 */
public interface Queue {
  /**
   * Adds a node that is not in the queue yet.
   */
  void add(Node2 node, int priority);

  default void insert(Node2 node, int priority) {
    add(node, priority);
  }

  /**
   * Removes and returns a node with the smallest priority; among equal priorities the one
   * queued first. Returns null when the queue is empty.
   */
  Node2 removeMin();

  default Node2 poll() {
    return removeMin();
  }

  boolean contains(Node2 node);

  /**
   * Returns the priority of a queued node.
   */
  int getPriority(Node2 node);

  /**
   * Changes the priority of a queued node, up or down.
   */
  void setPriority(Node2 node, int priority);

  default void decreaseKey(Node2 node, int priority) {
    setPriority(node, priority);
  }

  boolean isEmpty();

  /**
   * Removes every node.
   */
  void clear();

  /**
   * Removes every node and releases what the queue holds; the queue must not be used after.
   */
  void dispose();
}
