package app.algo;

import java.util.ArrayList;
import java.util.Arrays;

import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;

/**
 * Breadth-first walks, and the edges a depth-first walk finds closing cycles.
 */
public class Traversal {
  private Traversal() {
  }

  /**
   * Returns the start nodes and every node reached from them along out-edges over at most
   * maxDepth edges, in the order a breadth-first walk reaches them.
   */
  public static NodeCollection newCollection(Graph graph, NodeCollection start, int maxDepth) {
    int n = graph.nodeCount();
    int[] depth = new int[n];
    Arrays.fill(depth, -1);
    Node2[] queue = new Node2[n];
    int tail = 0;
    for (NodeCursor c = start.cursor(); c.ok(); c.next()) {
      if (depth[c.node().index()] < 0) {
        depth[c.node().index()] = 0;
        queue[tail++] = c.node();
      }
    }
    for (int head = 0; head < tail; head++) {
      Node2 node = queue[head];
      int d = depth[node.index()];
      if (d >= maxDepth) {
        continue;
      }
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        Node2 t = e.target();
        if (depth[t.index()] < 0) {
          depth[t.index()] = d + 1;
          queue[tail++] = t;
        }
      }
    }
    NodeCollection result = new NodeCollection();
    for (int i = 0; i < tail; i++) {
      result.add(queue[i]);
    }
    return result;
  }

  /**
   * Layers the graph by a breadth-first walk that ignores edge directions: the core nodes form
   * layer 0, and each further layer holds the nodes next to the layer before that are in no layer
   * yet. When the walk ends with nodes left, the first of them in graph order starts another walk
   * at layer 0. Stores each node's layer in the map and returns the layers.
   */
  public static NodeCollection[] sort(Graph graph, NodeCollection core, IntMap layer) {
    int n = graph.nodeCount();
    int[] depth = new int[n];
    Arrays.fill(depth, -1);
    Node2[] queue = new Node2[n];
    int tail = 0;
    int head = 0;
    ArrayList layers = new ArrayList();
    for (NodeCursor c = core.cursor(); c.ok(); c.next()) {
      tail = enter(c.node(), 0, depth, queue, tail, layers);
    }
    NodeCursor rest = graph.nodes();
    while (true) {
      for (; head < tail; head++) {
        Node2 node = queue[head];
        int d = depth[node.index()] + 1;
        for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          tail = enter(e.target(), d, depth, queue, tail, layers);
        }
        for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
          tail = enter(e.source(), d, depth, queue, tail, layers);
        }
      }
      while (rest.ok() && depth[rest.node().index()] >= 0) {
        rest.next();
      }
      if (!rest.ok()) {
        break;
      }
      tail = enter(rest.node(), 0, depth, queue, tail, layers);
    }
    for (int i = 0; i < tail; i++) {
      layer.setInt(queue[i], depth[queue[i].index()]);
    }
    return (NodeCollection[])layers.toArray(new NodeCollection[layers.size()]);
  }

  /**
   * Returns the edges that lead a directed depth-first walk back to a node whose walk has not
   * finished. Without them the graph is acyclic.
   */
  public static EdgeGroup collectEdges(Graph graph) {
    return EdgeMarking.backEdges(graph);
  }

  private static int enter(Node2 node, int d, int[] depth, Node2[] queue, int tail, ArrayList layers) {
    if (depth[node.index()] >= 0) {
      return tail;
    }
    depth[node.index()] = d;
    queue[tail++] = node;
    if (layers.size() == d) {
      layers.add(new NodeCollection());
    }
    ((NodeCollection)layers.get(d)).add(node);
    return tail;
  }
}
