package app.algo;

import java.util.ArrayList;
import java.util.PriorityQueue;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * Finds directed cycles and the edges to take out so that a graph becomes acyclic. Self-loops do
 * not count as cycles and are never marked.
 */
public class EdgeMarking {
  private EdgeMarking() {
  }

  /**
   * Marks (true) the back edges of a directed depth-first search: the edges that lead to a node
   * whose search has not finished. Without the marked edges the graph is acyclic. Other edges are
   * left as they are in the map.
   */
  public static void markSources(Graph graph, EdgeMap marked) {
    for (EdgeCursor c = backEdges(graph).cursor(); c.ok(); c.next()) {
      marked.setBool(c.edge(), true);
    }
  }

  /**
   * Same as {@link #markSources(Graph, EdgeMap)}.
   */
  public static void mark(Graph graph, EdgeMap marked) {
    markSources(graph, marked);
  }

  /**
   * Returns the back edges of a directed depth-first search, in the order the search meets them.
   */
  static EdgeGroup backEdges(Graph graph) {
    final EdgeGroup result = new EdgeGroup();
    DepthFirstSearch search = new DepthFirstSearch() {
      protected void visitEdge(Edge edge, Node2 node, boolean forward) {
        if (!forward && !edge.isSelfLoop() && isActive(edge.target())) {
          result.add(edge);
        }
      }
    };
    search.setDirected(true);
    search.start(graph);
    return result;
  }

  /**
   * Returns the edges of one cycle, in the order they follow one another along it, or an empty
   * group if there is none. A directed cycle follows the edge directions; an undirected one may use
   * the edges either way.
   */
  public static EdgeGroup sourceGroup(Graph graph, boolean directed) {
    final Edge[] treeEdge = new Edge[graph.nodeCount()];
    final Edge[] closing = new Edge[1];
    final Node2[] ancestors = new Node2[1];
    DepthFirstSearch search = new DepthFirstSearch() {
      protected void visitEdge(Edge edge, Node2 node, boolean forward) {
        if (forward) {
          treeEdge[edge.opposite(node).index()] = edge;
        } else if (closing[0] == null && !edge.isSelfLoop() && isActive(edge.opposite(node))) {
          closing[0] = edge;
          ancestors[0] = edge.opposite(node);
        }
      }
    };
    search.setDirected(directed);
    search.start(graph);

    EdgeGroup cycle = new EdgeGroup();
    if (closing[0] == null) {
      return cycle;
    }
    // The closing edge leads from the current node back to an active node, its ancestor: the
    // cycle is the tree path from that ancestor down to the current node, then the closing edge.
    Node2 ancestor = ancestors[0];
    Node2 node = closing[0].opposite(ancestor);
    ArrayList path = new ArrayList();
    while (node != ancestor) {
      Edge e = treeEdge[node.index()];
      path.add(e);
      node = e.opposite(node);
    }
    for (int i = path.size() - 1; i >= 0; i--) {
      cycle.add((Edge)path.get(i));
    }
    cycle.add(closing[0]);
    return cycle;
  }

  /**
   * Marks (true) a set of edges without which the graph is acyclic, preferring light edges. The
   * nodes are put in a sequence: sinks go to the end, sources to the front, and otherwise the node
   * whose outgoing weight exceeds its incoming weight the most goes to the front. The marked edges
   * are those that point backwards in that sequence. Weights are read with getDouble; a null map
   * weighs every edge 1.
   */
  public static void markPaths(Graph graph, EdgeMap marked, NodeMap weights) {
    int n = graph.nodeCount();
    Node2[] nodes = graph.getNodeArray();
    int[] outCount = new int[n];
    int[] inCount = new int[n];
    double[] outWeight = new double[n];
    double[] inWeight = new double[n];
    for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
      Edge e = c.edge();
      if (e.isSelfLoop()) {
        continue;
      }
      double w = weights == null ? 1 : weights.getDouble(e);
      int s = e.source().index();
      int t = e.target().index();
      outCount[s]++;
      outWeight[s] += w;
      inCount[t]++;
      inWeight[t] += w;
    }

    boolean[] placed = new boolean[n];
    int[] position = new int[n];
    int front = 0;
    int back = n - 1;
    int[] sinks = new int[n];
    int sinkCount = 0;
    int[] sources = new int[n];
    int sourceCount = 0;
    PriorityQueue balance = new PriorityQueue();
    for (int i = 0; i < n; i++) {
      if (outCount[i] == 0) {
        sinks[sinkCount++] = i;
      } else if (inCount[i] == 0) {
        sources[sourceCount++] = i;
      } else {
        balance.add(new Entry(i, outWeight[i] - inWeight[i]));
      }
    }

    while (front <= back) {
      int next;
      boolean toBack = false;
      if (sinkCount > 0) {
        next = sinks[--sinkCount];
        toBack = true;
      } else if (sourceCount > 0) {
        next = sources[--sourceCount];
      } else {
        Entry entry = (Entry)balance.poll();
        next = entry.node;
        if (placed[next] || entry.value != outWeight[next] - inWeight[next]) {
          // an outdated entry: the node is placed or its balance changed since
          continue;
        }
      }
      if (placed[next]) {
        continue;
      }
      placed[next] = true;
      position[next] = toBack ? back-- : front++;

      Node2 node = nodes[next];
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        int t = e.target().index();
        if (placed[t] || t == next) {
          continue;
        }
        inCount[t]--;
        inWeight[t] -= weights == null ? 1 : weights.getDouble(e);
        if (outCount[t] == 0) {
          continue;
        }
        if (inCount[t] == 0) {
          sources[sourceCount++] = t;
        } else {
          balance.add(new Entry(t, outWeight[t] - inWeight[t]));
        }
      }
      for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
        int s = e.source().index();
        if (placed[s] || s == next) {
          continue;
        }
        outCount[s]--;
        outWeight[s] -= weights == null ? 1 : weights.getDouble(e);
        if (outCount[s] == 0) {
          sinks[sinkCount++] = s;
        } else if (inCount[s] > 0) {
          balance.add(new Entry(s, outWeight[s] - inWeight[s]));
        }
      }
    }

    for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
      Edge e = c.edge();
      if (!e.isSelfLoop() && position[e.source().index()] > position[e.target().index()]) {
        marked.setBool(e, true);
      }
    }
  }

  /**
   * Returns the edges whose weight (getDouble) is above 0, in graph order.
   */
  public static EdgeGroup weightedEdges(Graph graph, NodeMap weights) {
    EdgeGroup result = new EdgeGroup();
    for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
      if (weights.getDouble(c.edge()) > 0) {
        result.add(c.edge());
      }
    }
    return result;
  }

  /**
   * A node with its balance, outgoing minus incoming weight; the largest balance comes first.
   */
  private static final class Entry implements Comparable {
    final int node;
    final double value;

    Entry(int node, double value) {
      this.node = node;
      this.value = value;
    }

    public int compareTo(Object o) {
      return Double.compare(((Entry)o).value, value);
    }
  }
}
