package app.algo;

import java.util.HashSet;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCursor;

/**
 * Tests on the structure of a graph, and the removal of self-loops and parallel edges. Self-loops
 * do not count as cycles.
 */
public class GraphChecker {
  private GraphChecker() {
  }

  /**
   * Tells whether the graph has a directed cycle. Nodes without remaining in-edges are taken out
   * one after the other; a cycle is left exactly when some nodes never lose their last in-edge.
   */
  public static boolean hasCycle(Graph graph) {
    int n = graph.nodeCount();
    int[] inDegree = new int[n];
    int[] queue = new int[n];
    int tail = 0;
    Node2[] nodes = graph.getNodeArray();
    for (int i = 0; i < n; i++) {
      for (Edge e = nodes[i].firstInEdge(); e != null; e = e.nextInEdge()) {
        if (!e.isSelfLoop()) {
          inDegree[i]++;
        }
      }
      if (inDegree[i] == 0) {
        queue[tail++] = i;
      }
    }
    for (int head = 0; head < tail; head++) {
      for (Edge e = nodes[queue[head]].firstOutEdge(); e != null; e = e.nextOutEdge()) {
        if (!e.isSelfLoop() && --inDegree[e.target().index()] == 0) {
          queue[tail++] = e.target().index();
        }
      }
    }
    return tail < n;
  }

  /**
   * Tells whether the graph has no directed cycle.
   */
  public static boolean isAcyclic(Graph graph) {
    return !hasCycle(graph);
  }

  /**
   * Same as {@link #isAcyclic(Graph)}.
   */
  public static boolean isTrivial(Graph graph) {
    return isAcyclic(graph);
  }

  /**
   * Tells whether the minimum-length constraints that the edges of the graph stand for cannot all
   * hold, which is the case when the graph has a directed cycle.
   */
  public static boolean check(Graph graph) {
    return hasCycle(graph);
  }

  /**
   * Same as {@link #hasCycle(Graph)}.
   */
  public static boolean isRoutable(Graph graph) {
    return hasCycle(graph);
  }

  /**
   * Tells whether the graph is a simple path when edge directions are ignored: it is connected,
   * has one edge fewer than nodes and no node has more than two edges. A single node is a path, the
   * empty graph is not.
   */
  public static boolean isSequence(Graph graph) {
    int n = graph.nodeCount();
    if (n == 0 || graph.edgeCount() != n - 1) {
      return false;
    }
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      if (c.node().degree() > 2) {
        return false;
      }
    }
    return GraphConnectivity.connectedComponents(graph).length == 1;
  }

  /**
   * Removes the self-loops and, of several edges with the same source and target, all but the
   * first. Returns the removed edges.
   */
  public static EdgeGroup fix(Graph graph) {
    EdgeGroup removed = new EdgeGroup();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      HashSet targets = new HashSet();
      for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (e.isSelfLoop() || !targets.add(e.target())) {
          removed.add(e);
        }
      }
    }
    for (EdgeCursor ec = removed.cursor(); ec.ok(); ec.next()) {
      graph.removeEdge(ec.edge());
    }
    return removed;
  }
}
