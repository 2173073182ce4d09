package app.algo;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;

/**
 * Topological orders: sequences of the nodes in which every edge of an acyclic graph points
 * forward. Nodes without remaining in-edges are taken in graph order, first come first served.
 * When only nodes on cycles remain, the first of them in graph order is taken as if its remaining
 * in-edges were gone, so a cyclic graph gets an order too, in which only edges closing cycles point
 * backward. Self-loops are ignored.
 */
public class TopologicalSort {
  private TopologicalSort() {
  }

  /**
   * Returns the nodes in topological order.
   */
  public static NodeCollection compute(Graph graph) {
    return compute(graph, false);
  }

  /**
   * Returns the nodes in topological order. With dependentOnly, the nodes without in-edges are
   * left out, so every node in the result has a predecessor.
   */
  public static NodeCollection compute(Graph graph, boolean dependentOnly) {
    Node2[] order = order(graph);
    NodeCollection result = new NodeCollection();
    for (int i = 0; i < order.length; i++) {
      if (!dependentOnly || order[i].inDegree() > 0) {
        result.add(order[i]);
      }
    }
    return result;
  }

  /**
   * Same as {@link #compute(Graph)}.
   */
  public static NodeCollection collectNodes(Graph graph) {
    return compute(graph);
  }

  /**
   * Returns the nodes in reverse topological order: every edge of an acyclic graph points
   * backward.
   */
  public static NodeCollection allNodes(Graph graph) {
    Node2[] order = order(graph);
    NodeCollection result = new NodeCollection();
    for (int i = order.length - 1; i >= 0; i--) {
      result.add(order[i]);
    }
    return result;
  }

  /**
   * Stores each node's position (from 0) in an order returned by {@link #compute(Graph)} in the
   * map.
   */
  public static void toRanks(Object order, IntMap ranks) {
    int position = 0;
    for (NodeCursor c = ((NodeCollection)order).cursor(); c.ok(); c.next()) {
      ranks.setInt(c.node(), position++);
    }
  }

  /**
   * Stores each node's position in topological order in the array, at the node's index.
   */
  public static void fillOrder(Graph graph, int[] positions) {
    Node2[] order = order(graph);
    for (int i = 0; i < order.length; i++) {
      positions[order[i].index()] = i;
    }
  }

  private static Node2[] order(Graph graph) {
    Node2[] nodes = graph.getNodeArray();
    int n = nodes.length;
    int[] inDegree = new int[n];
    for (int i = 0; i < n; i++) {
      for (Edge e = nodes[i].firstInEdge(); e != null; e = e.nextInEdge()) {
        if (!e.isSelfLoop()) {
          inDegree[i]++;
        }
      }
    }
    boolean[] taken = new boolean[n];
    int[] queue = new int[n];
    int head = 0;
    int tail = 0;
    for (int i = 0; i < n; i++) {
      if (inDegree[i] == 0) {
        queue[tail++] = i;
        taken[i] = true;
      }
    }
    Node2[] order = new Node2[n];
    int next = 0;
    int scan = 0;
    while (next < n) {
      if (head == tail) {
        // only nodes on cycles are left: take the first of them
        while (taken[scan]) {
          scan++;
        }
        queue[tail++] = scan;
        taken[scan] = true;
      }
      Node2 node = nodes[queue[head++]];
      order[next++] = node;
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        int t = e.target().index();
        if (!taken[t] && --inDegree[t] == 0) {
          queue[tail++] = t;
          taken[t] = true;
        }
      }
    }
    return order;
  }
}
