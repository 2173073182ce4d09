package app.algo;

import java.util.Arrays;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;

/**
 * Roots, tree tests and level numbers of directed trees. A directed tree has one root without
 * in-edges, every other node has exactly one in-edge, and every node is reached from the root.
 */
public class TreeUtil {
  private TreeUtil() {
  }

  /**
   * Returns the first node without in-edges, or the first node if every node has one, or null for
   * an empty graph.
   */
  public static Node2 getRoot(Graph graph) {
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      if (c.node().inDegree() == 0) {
        return c.node();
      }
    }
    return graph.firstNode();
  }

  /**
   * Same as {@link #getRoot(Graph)}.
   */
  public static Node2 findRoot(Graph graph) {
    return getRoot(graph);
  }

  /**
   * Same as {@link #getRoot(Graph)}.
   */
  public static Node2 findRootNode(Graph graph) {
    return getRoot(graph);
  }

  /**
   * Tells whether the graph is a directed tree. The empty graph is not.
   */
  public static boolean isTree(Graph graph) {
    int n = graph.nodeCount();
    return n > 0 && graph.edgeCount() == n - 1 && isValid(graph);
  }

  /**
   * Tells whether the graph is a forest of directed trees: no node has more than one in-edge and
   * no directed cycle exists (a self-loop counts as a cycle here). The empty graph is a forest.
   */
  public static boolean isValid(Graph graph) {
    int n = graph.nodeCount();
    Node2[] queue = new Node2[n];
    int tail = 0;
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      int in = c.node().inDegree();
      if (in > 1) {
        return false;
      }
      if (in == 0) {
        queue[tail++] = c.node();
      }
    }
    // with at most one in-edge per node, the nodes reached from the roots are the tree nodes
    for (int head = 0; head < tail; head++) {
      for (Edge e = queue[head].firstOutEdge(); e != null; e = e.nextOutEdge()) {
        queue[tail++] = e.target();
      }
    }
    return tail == n;
  }

  /**
   * Stores each node's height: 1 for a node without out-edges, otherwise one more than the
   * largest height of its successors, so a tree's root gets the number of levels of the tree.
   * Edges that close a directed cycle are left out. Returns the largest height, 0 for an empty
   * graph.
   */
  public static int assignLayers(Graph graph, IntMap levels) {
    final int[] height = new int[graph.nodeCount()];
    final int[] largest = new int[1];
    DepthFirstSearch search = new DepthFirstSearch() {
      protected void postVisit(Node2 node, int number, int completion) {
        int h = 1;
        for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          // a successor still being searched lies on a cycle through this node
          if (!isActive(e.target())) {
            h = Math.max(h, height[e.target().index()] + 1);
          }
        }
        height[node.index()] = h;
        largest[0] = Math.max(largest[0], h);
      }
    };
    search.setDirected(true);
    search.start(graph, getRoot(graph));
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      levels.setInt(c.node(), height[c.node().index()]);
    }
    return largest[0];
  }

  /**
   * Stores each node's depth: the fewest edges on a directed path to it from a node without
   * in-edges, which get 0. Nodes that no such path reaches are walked from the first of them, with
   * depth 0, in graph order.
   */
  public static void labelNodes(Graph graph, IntMap depths) {
    int n = graph.nodeCount();
    int[] depth = new int[n];
    Arrays.fill(depth, -1);
    Node2[] queue = new Node2[n];
    int tail = 0;
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      if (c.node().inDegree() == 0) {
        depth[c.node().index()] = 0;
        queue[tail++] = c.node();
      }
    }
    NodeCursor rest = graph.nodes();
    int head = 0;
    while (true) {
      for (; head < tail; head++) {
        Node2 node = queue[head];
        for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          Node2 t = e.target();
          if (depth[t.index()] < 0) {
            depth[t.index()] = depth[node.index()] + 1;
            queue[tail++] = t;
          }
        }
      }
      while (rest.ok() && depth[rest.node().index()] >= 0) {
        rest.next();
      }
      if (!rest.ok()) {
        break;
      }
      depth[rest.node().index()] = 0;
      queue[tail++] = rest.node();
    }
    for (int i = 0; i < n; i++) {
      depths.setInt(queue[i], depth[queue[i].index()]);
    }
  }

  /**
   * Returns the roots of the graph with its edges mirrored: the nodes without out-edges, in graph
   * order. With eachComponent, a connected component that has no such node adds its first node, so
   * that every component has a root.
   */
  public static NodeCollection findMirrored(Graph graph, boolean eachComponent) {
    IntMap componentIndex = graph.createNodeMap();
    int count = GraphConnectivity.connectedComponents(graph, componentIndex);
    boolean[] covered = new boolean[count];
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      if (c.node().outDegree() == 0) {
        covered[componentIndex.getInt(c.node())] = true;
      }
    }
    NodeCollection result = new NodeCollection();
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      Node2 node = c.node();
      int k = componentIndex.getInt(node);
      if (node.outDegree() == 0) {
        result.add(node);
      } else if (eachComponent && !covered[k]) {
        result.add(node);
        covered[k] = true;
      }
    }
    graph.disposeNodeMap(componentIndex);
    return result;
  }
}
