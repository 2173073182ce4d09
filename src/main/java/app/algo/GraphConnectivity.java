package app.algo;

import java.util.ArrayList;
import java.util.Arrays;

import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;

/**
 * Connected and biconnected components. Edge directions are ignored throughout. Components are
 * numbered in the order of their first node in the graph.
 */
public class GraphConnectivity {
  private GraphConnectivity() {
  }

  /**
   * Returns the connected components, each with its nodes in graph order.
   */
  public static NodeCollection[] connectedComponents(Graph graph) {
    Node2[] nodes = graph.getNodeArray();
    int[] component = new int[nodes.length];
    int count = label(nodes, component);
    NodeCollection[] result = new NodeCollection[count];
    for (int i = 0; i < count; i++) {
      result[i] = new NodeCollection();
    }
    for (int i = 0; i < nodes.length; i++) {
      result[component[i]].add(nodes[i]);
    }
    return result;
  }

  /**
   * Stores each node's component number (0 to count - 1) in the map and returns the number of
   * components.
   */
  public static int connectedComponents(Graph graph, IntMap componentIndex) {
    Node2[] nodes = graph.getNodeArray();
    int[] component = new int[nodes.length];
    int count = label(nodes, component);
    for (int i = 0; i < nodes.length; i++) {
      componentIndex.setInt(nodes[i], component[i]);
    }
    return count;
  }

  /**
   * Same as {@link #connectedComponents(Graph)}.
   */
  public static NodeCollection[] components(Graph graph) {
    return connectedComponents(graph);
  }

  /**
   * Same as {@link #connectedComponents(Graph)}.
   */
  public static NodeCollection[] find(Graph graph) {
    return connectedComponents(graph);
  }

  /**
   * Same as {@link #connectedComponents(Graph, IntMap)}.
   */
  public static int assignComponents(Graph graph, IntMap componentIndex) {
    return connectedComponents(graph, componentIndex);
  }

  /**
   * Same as {@link #connectedComponents(Graph, IntMap)}.
   */
  public static int countLayers(Graph graph, IntMap componentIndex) {
    return connectedComponents(graph, componentIndex);
  }

  /**
   * Same as {@link #connectedComponents(Graph, IntMap)}.
   */
  public static int count(Graph graph, IntMap componentIndex) {
    return connectedComponents(graph, componentIndex);
  }

  /**
   * Returns one node of each connected component: its first node in graph order.
   */
  public static NodeCollection componentsOf(Graph graph) {
    NodeCollection[] components = connectedComponents(graph);
    NodeCollection result = new NodeCollection();
    for (int i = 0; i < components.length; i++) {
      result.add(components[i].firstNode());
    }
    return result;
  }

  /**
   * Connects the components by a chain of new edges, from the first node of each component to the
   * first node of the next. Returns the new edges.
   */
  public static EdgeGroup makeConnected(Graph graph) {
    NodeCollection[] components = connectedComponents(graph);
    EdgeGroup created = new EdgeGroup();
    for (int i = 1; i < components.length; i++) {
      created.add(graph.createEdge(components[i - 1].firstNode(), components[i].firstNode()));
    }
    return created;
  }

  /**
   * Returns the biconnected components as groups of edges. Two edges are in the same component
   * when a simple cycle holds both; an edge on no cycle forms a component of its own. Self-loops
   * belong to no component.
   */
  public static EdgeGroup[] biconnectedComponents(Graph graph) {
    Blocks blocks = new Blocks(graph);
    return (EdgeGroup[])blocks.components.toArray(new EdgeGroup[blocks.components.size()]);
  }

  /**
   * Same as {@link #biconnectedComponents(Graph)}.
   */
  public static EdgeGroup[] groupEdges(Graph graph) {
    return biconnectedComponents(graph);
  }

  /**
   * Returns the cut nodes (articulation points): the nodes whose removal splits their connected
   * component. They are the ports through which the biconnected components hang together.
   */
  public static Node2[] ports(Graph graph) {
    Blocks blocks = new Blocks(graph);
    Node2[] nodes = graph.getNodeArray();
    ArrayList result = new ArrayList();
    for (int i = 0; i < nodes.length; i++) {
      if (blocks.cutNode[i]) {
        result.add(nodes[i]);
      }
    }
    return (Node2[])result.toArray(new Node2[result.size()]);
  }

  /**
   * Returns the edges outside a spanning forest: the edges a depth-first search meets at nodes it
   * has already reached, self-loops included. Without them the graph is a forest.
   */
  public static EdgeGroup edgeGroupOf(Graph graph) {
    final EdgeGroup result = new EdgeGroup();
    new DepthFirstSearch() {
      protected void visitEdge(Edge edge, Node2 node, boolean forward) {
        if (!forward) {
          result.add(edge);
        }
      }
    }.start(graph);
    return result;
  }

  /**
   * Writes each node's component number into the array, by node index, and returns the number of
   * components.
   */
  static int label(Node2[] nodes, int[] component) {
    int n = nodes.length;
    Arrays.fill(component, -1);
    int[] queue = new int[n];
    int count = 0;
    for (int i = 0; i < n; i++) {
      if (component[i] >= 0) {
        continue;
      }
      int tail = 0;
      queue[tail++] = i;
      component[i] = count;
      for (int head = 0; head < tail; head++) {
        Node2 node = nodes[queue[head]];
        for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          tail = reach(e.target().index(), count, component, queue, tail);
        }
        for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
          tail = reach(e.source().index(), count, component, queue, tail);
        }
      }
      count++;
    }
    return count;
  }

  private static int reach(int node, int count, int[] component, int[] queue, int tail) {
    if (component[node] < 0) {
      component[node] = count;
      queue[tail++] = node;
    }
    return tail;
  }

  /**
   * Computes the biconnected components and cut nodes with one depth-first search. Each node keeps
   * its visit number and the lowest visit number reachable from its subtree over one edge that is
   * not a tree edge (low). Edges are stacked as they are met; when a child's low is not below its
   * parent's number, the edges stacked since the tree edge to that child form a component.
   */
  private static final class Blocks extends DepthFirstSearch {
    final ArrayList components = new ArrayList();
    final boolean[] cutNode;
    private final int[] number;
    private final int[] low;
    private final Edge[] treeEdge;
    private final int[] treeChildren;
    private final Edge[] stack;
    private int top;

    Blocks(Graph graph) {
      int n = graph.nodeCount();
      cutNode = new boolean[n];
      number = new int[n];
      low = new int[n];
      treeEdge = new Edge[n];
      treeChildren = new int[n];
      stack = new Edge[graph.edgeCount()];
      start(graph);
    }

    protected void visit(Node2 node, int visitNumber) {
      number[node.index()] = visitNumber;
      low[node.index()] = visitNumber;
    }

    protected void visitEdge(Edge edge, Node2 node, boolean forward) {
      if (edge.isSelfLoop()) {
        return;
      }
      Node2 other = edge.opposite(node);
      stack[top++] = edge;
      if (forward) {
        treeEdge[other.index()] = edge;
        treeChildren[node.index()]++;
      } else {
        // each edge is met once, first at its lower end, so other is an ancestor of node
        low[node.index()] = Math.min(low[node.index()], number[other.index()]);
      }
    }

    protected void postVisit(Node2 node, int visitNumber, int completion) {
      Edge up = treeEdge[node.index()];
      if (up == null) {
        // a start node cuts its component when it has two tree children or more
        cutNode[node.index()] = treeChildren[node.index()] > 1;
        return;
      }
      Node2 parent = up.opposite(node);
      low[parent.index()] = Math.min(low[parent.index()], low[node.index()]);
      if (low[node.index()] >= number[parent.index()]) {
        EdgeGroup component = new EdgeGroup();
        Edge e;
        do {
          e = stack[--top];
          component.add(e);
        } while (e != up);
        components.add(component);
        if (treeEdge[parent.index()] != null) {
          cutNode[parent.index()] = true;
        }
      }
    }
  }
}
