/*
 * Runs one scenario against three node priority queues, each on its own fresh Graph. checkOrder
 * creates the nodes in that graph, queues them, changes two priorities and drains the queue in
 * priority order. It then checks that clear leaves the queue reusable before dispose ends its use.
 */
package app.util.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.graph.Graph;
import app.graph.Node2;

class QueueTest {
  /**
   * Queues five nodes with priorities 5, 3, 3, 3, 9, raises the first 3 to 8 and lowers the
   * 9 to 1; equal priorities leave in the order they were queued.
   */
  private static void checkOrder(Graph graph, Queue queue) {
    Node2[] n = new Node2[5];
    int[] priorities = {5, 3, 3, 3, 9};
    for (int i = 0; i < n.length; i++) {
      n[i] = graph.createNode();
      queue.add(n[i], priorities[i]);
    }
    queue.setPriority(n[1], 8);
    queue.decreaseKey(n[4], 1);
    assertEquals(8, queue.getPriority(n[1]));
    assertTrue(queue.contains(n[4]));
    // Priorities are now n0 5, n1 8, n2 3, n3 3, n4 1, so removal runs 1, 3, 3, 5, 8; n2 comes
    // before n3 only because it was queued first.
    Node2[] expected = {n[4], n[2], n[3], n[0], n[1]};
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], queue.removeMin());
      assertFalse(queue.contains(expected[i]));
    }
    assertTrue(queue.isEmpty());
    assertNull(queue.poll());
    // a cleared queue takes the same nodes again
    queue.insert(n[0], 2);
    // Clearing a queue that still holds n0 must drop it, so that n0 can be inserted again.
    queue.clear();
    assertFalse(queue.contains(n[0]));
    queue.insert(n[0], 2);
    assertEquals(n[0], queue.poll());
    queue.dispose();
  }

  @Test
  void heapQueue() {
    Graph graph = new Graph();
    checkOrder(graph, new HeapQueue(graph, graph.createNodeMap()));
  }

  @Test
  void nodePriorityQueue() {
    Graph graph = new Graph();
    checkOrder(graph, new NodePriorityQueue(graph));
  }

  @Test
  void bucketNodeQueue() {
    Graph graph = new Graph();
    checkOrder(graph, new BucketNodeQueue(graph));
  }
}
