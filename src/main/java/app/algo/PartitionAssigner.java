package app.algo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * Divides the nodes of a graph into a bounded number of partitions that cut few edges.
 */
public class PartitionAssigner {
  private PartitionAssigner() {
  }

  /**
   * Assigns each node a partition number, 0 to count - 1, and returns the count. The connected
   * components are the first partitions. While there are fewer than minCount (at most the node
   * count), the largest partition is split in two: a breadth-first walk inside it starts at the
   * node farthest from its first node, and the nodes it reaches first form one half. While there
   * are more than maxCount (at least 1), the two partitions joined by the heaviest edges are merged;
   * when no two are joined, the two smallest are merged, unless keepComponents forbids merging
   * partitions that no edge joins. Edge weights are read with getDouble; a null map weighs every
   * edge 1. Partitions are numbered in the order of their first node in the graph.
   */
  public static int assign(Graph graph, IntMap partition, boolean keepComponents, int minCount,
      int maxCount, NodeMap edgeWeights) {
    Node2[] nodes = graph.getNodeArray();
    int n = nodes.length;
    if (n == 0) {
      return 0;
    }
    int[] part = new int[n];
    int count = GraphConnectivity.label(nodes, part);

    int upper = Math.max(1, maxCount);
    int lower = Math.min(Math.min(minCount, n), upper);
    while (count < lower) {
      split(nodes, part, largest(part, count), count);
      count++;
    }
    while (count > upper) {
      if (!merge(graph, part, count, keepComponents, edgeWeights)) {
        break;
      }
      count--;
    }

    // number the partitions by their first node
    int[] number = new int[count];
    Arrays.fill(number, -1);
    int next = 0;
    for (int i = 0; i < n; i++) {
      if (number[part[i]] < 0) {
        number[part[i]] = next++;
      }
      partition.setInt(nodes[i], number[part[i]]);
    }
    return count;
  }

  private static int largest(int[] part, int count) {
    int[] size = new int[count];
    for (int i = 0; i < part.length; i++) {
      size[part[i]]++;
    }
    int best = 0;
    for (int p = 1; p < count; p++) {
      if (size[p] > size[best]) {
        best = p;
      }
    }
    return best;
  }

  /**
   * Moves the second half of the partition's nodes, in the order of a walk from its farthest node,
   * to the new partition.
   */
  private static void split(Node2[] nodes, int[] part, int p, int newPart) {
    int first = 0;
    while (part[first] != p) {
      first++;
    }
    int[] order = walk(nodes, part, p, first);
    int[] ordered = walk(nodes, part, p, order[order.length - 1]);
    for (int i = (ordered.length + 1) / 2; i < ordered.length; i++) {
      part[ordered[i]] = newPart;
    }
  }

  /**
   * Returns the nodes of the partition in the order a breadth-first walk inside it reaches them
   * from the start node, followed by those it does not reach, in graph order.
   */
  private static int[] walk(Node2[] nodes, int[] part, int p, int start) {
    int size = 0;
    for (int i = 0; i < part.length; i++) {
      if (part[i] == p) {
        size++;
      }
    }
    int[] queue = new int[size];
    boolean[] reached = new boolean[part.length];
    int tail = 0;
    queue[tail++] = start;
    reached[start] = true;
    for (int head = 0; head < tail; head++) {
      Node2 node = nodes[queue[head]];
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        tail = reach(e.target().index(), p, part, reached, queue, tail);
      }
      for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
        tail = reach(e.source().index(), p, part, reached, queue, tail);
      }
    }
    for (int i = 0; i < part.length; i++) {
      if (part[i] == p && !reached[i]) {
        queue[tail++] = i;
      }
    }
    return queue;
  }

  private static int reach(int i, int p, int[] part, boolean[] reached, int[] queue, int tail) {
    if (part[i] == p && !reached[i]) {
      reached[i] = true;
      queue[tail++] = i;
    }
    return tail;
  }

  /**
   * Merges two partitions and renumbers the last one into the freed number. Returns false when no
   * merge is allowed.
   */
  private static boolean merge(Graph graph, int[] part, int count, boolean keepComponents,
      NodeMap edgeWeights) {
    HashMap links = new HashMap();
    for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
      Edge e = c.edge();
      int a = part[e.source().index()];
      int b = part[e.target().index()];
      if (a != b) {
        Long key = Long.valueOf((long)Math.min(a, b) * count + Math.max(a, b));
        Double sum = (Double)links.get(key);
        double w = edgeWeights == null ? 1 : edgeWeights.getDouble(e);
        links.put(key, Double.valueOf((sum == null ? 0 : sum.doubleValue()) + w));
      }
    }
    int keep = -1;
    int drop = -1;
    double heaviest = -1;
    for (Iterator it = links.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      double w = ((Double)entry.getValue()).doubleValue();
      long key = ((Long)entry.getKey()).longValue();
      int a = (int)(key / count);
      int b = (int)(key % count);
      if (w > heaviest || (w == heaviest && (a < keep || (a == keep && b < drop)))) {
        heaviest = w;
        keep = a;
        drop = b;
      }
    }
    if (keep < 0) {
      if (keepComponents) {
        return false;
      }
      int[] size = new int[count];
      for (int i = 0; i < part.length; i++) {
        size[part[i]]++;
      }
      for (int p = 0; p < count; p++) {
        if (keep < 0 || size[p] < size[keep]) {
          drop = keep;
          keep = p;
        } else if (drop < 0 || size[p] < size[drop]) {
          drop = p;
        }
      }
    }
    for (int i = 0; i < part.length; i++) {
      if (part[i] == drop) {
        part[i] = keep;
      }
    }
    for (int i = 0; i < part.length; i++) {
      if (part[i] == count - 1) {
        part[i] = drop;
      }
    }
    return true;
  }
}
