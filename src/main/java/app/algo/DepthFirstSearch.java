package app.algo;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCursor;

/**
 * Depth-first search over a graph. Subclasses override the hooks to act on the nodes and edges as
 * the search meets them; the hooks do nothing by default.
 * <p>
 * A search reaches every node: it starts at the given node (or the first node), and each node not
 * reached when that search ends starts a new one, in graph order. Undirected searches (the default)
 * follow every edge in both directions and meet each edge once; directed searches follow the
 * out-edges only. The search walks an explicit stack, so deep graphs do not overflow the call
 * stack. The graph must not change while a search runs.
 */
public abstract class DepthFirstSearch {
  private static final int NEW = 0;
  private static final int ACTIVE = 1;
  private static final int DONE = 2;

  private boolean directed;

  private int[] state;
  private int[] number;
  private boolean[] edgeSeen;
  private Node2[] stackNode;
  private Edge[] stackEdge;
  private boolean[] stackInList;
  private int visitCount;
  private int completionCount;

  public DepthFirstSearch() {
  }

  /**
   * Sets whether the search follows the out-edges only (true) or every edge in both directions.
   */
  public void setDirected(boolean directed) {
    this.directed = directed;
  }

  /**
   * Searches the whole graph, starting at its first node.
   */
  public void start(Graph graph) {
    start(graph, null);
  }

  /**
   * Searches the whole graph, starting at the given node. A null start node means the first node.
   */
  public void start(Graph graph, Node2 root) {
    int n = graph.nodeCount();
    state = new int[n];
    number = new int[n];
    edgeSeen = directed ? null : new boolean[graph.edgeCount()];
    stackNode = new Node2[n];
    stackEdge = new Edge[n];
    stackInList = new boolean[n];
    visitCount = 0;
    completionCount = 0;
    if (root != null) {
      search(root);
    }
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      if (state[c.node().index()] == NEW) {
        search(c.node());
      }
    }
    stackNode = null;
    stackEdge = null;
  }

  /**
   * Called when the search first reaches the node. The number counts the nodes in the order they
   * are reached, from 0.
   */
  protected void visit(Node2 node, int number) {
  }

  /**
   * Called when the search has finished every edge of the node. The completion number counts the
   * nodes in the order they are finished, from 0.
   */
  protected void postVisit(Node2 node, int number, int completion) {
  }

  /**
   * Called once for every edge the search meets, from the node it is met at. Forward is true when
   * the edge leads to a node not reached yet, which the search visits next (a tree edge).
   */
  protected void visitEdge(Edge edge, Node2 node, boolean forward) {
  }

  /**
   * Tells whether the search of the node has begun and not finished yet, which holds for the nodes
   * on the path from the current start node to the current node. An edge met at a node that leads
   * to an active node closes a cycle.
   */
  protected boolean isActive(Node2 node) {
    return state[node.index()] == ACTIVE;
  }

  private void search(Node2 root) {
    int top = push(root, -1);
    while (top >= 0) {
      Node2 node = stackNode[top];
      Edge edge = stackEdge[top];
      if (edge == null) {
        state[node.index()] = DONE;
        postVisit(node, number[node.index()], completionCount++);
        top--;
        continue;
      }
      Edge following = stackInList[top] ? edge.nextInEdge() : edge.nextOutEdge();
      if (following == null && !stackInList[top] && !directed) {
        following = node.firstInEdge();
        stackInList[top] = true;
      }
      stackEdge[top] = following;
      if (!directed) {
        // an undirected search meets a self-loop in both lists and every other edge at both ends
        if (edgeSeen[edge.index()]) {
          continue;
        }
        edgeSeen[edge.index()] = true;
      }
      Node2 other = edge.opposite(node);
      boolean forward = state[other.index()] == NEW;
      visitEdge(edge, node, forward);
      if (forward) {
        top = push(other, top);
      }
    }
  }

  private int push(Node2 node, int top) {
    top++;
    state[node.index()] = ACTIVE;
    number[node.index()] = visitCount++;
    stackNode[top] = node;
    Edge first = node.firstOutEdge();
    boolean inList = false;
    if (first == null && !directed) {
      first = node.firstInEdge();
      inList = true;
    }
    stackEdge[top] = first;
    stackInList[top] = inList;
    visit(node, number[node.index()]);
    return top;
  }
}
