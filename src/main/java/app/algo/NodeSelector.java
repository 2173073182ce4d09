package app.algo;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCollection;

/**
 * Chooses the nodes to place on a ring, and their order around it. Subclasses choose by other
 * rules.
 */
public class NodeSelector {
  public NodeSelector() {
  }

  /**
   * Returns the nodes of the biconnected component with the most nodes, in the order a depth-first
   * walk along that component's edges reaches them; for a simple cycle that is the order around
   * the cycle. When no component has three nodes or more, every node is returned, in the order a
   * depth-first walk of the whole graph reaches them.
   */
  public NodeCollection select(Graph graph) {
    EdgeGroup[] blocks = GraphConnectivity.biconnectedComponents(graph);
    int n = graph.nodeCount();
    boolean[] blockEdge = new boolean[graph.edgeCount()];
    int bestSize = 0;
    EdgeGroup best = null;
    // the number of the last block whose nodes were counted, one more than its index
    int[] countedIn = new int[n];
    for (int i = 0; i < blocks.length; i++) {
      int size = 0;
      for (EdgeCursor c = blocks[i].cursor(); c.ok(); c.next()) {
        size += mark(countedIn, i + 1, c.edge().source())
            + mark(countedIn, i + 1, c.edge().target());
      }
      if (size > bestSize) {
        bestSize = size;
        best = blocks[i];
      }
    }

    final NodeCollection result = new NodeCollection();
    if (bestSize < 3) {
      new DepthFirstSearch() {
        protected void visit(Node2 node, int number) {
          result.add(node);
        }
      }.start(graph);
      return result;
    }
    for (EdgeCursor c = best.cursor(); c.ok(); c.next()) {
      blockEdge[c.edge().index()] = true;
    }
    boolean[] reached = new boolean[n];
    Node2[] stack = new Node2[n];
    Edge[] position = new Edge[n];
    boolean[] inList = new boolean[n];
    int top = 0;
    Node2 start = best.cursor().edge().source();
    stack[0] = start;
    position[0] = start.firstOutEdge();
    reached[start.index()] = true;
    result.add(start);
    while (top >= 0) {
      Node2 node = stack[top];
      Edge e = position[top];
      if (e == null && !inList[top]) {
        inList[top] = true;
        position[top] = node.firstInEdge();
        continue;
      }
      if (e == null) {
        top--;
        continue;
      }
      position[top] = inList[top] ? e.nextInEdge() : e.nextOutEdge();
      Node2 other = e.opposite(node);
      if (blockEdge[e.index()] && !reached[other.index()]) {
        reached[other.index()] = true;
        result.add(other);
        top++;
        stack[top] = other;
        position[top] = other.firstOutEdge();
        inList[top] = false;
      }
    }
    return result;
  }

  /**
   * Counts the node for the block: 1 the first time, 0 when the block has counted it already.
   */
  private static int mark(int[] countedIn, int block, Node2 node) {
    if (countedIn[node.index()] == block) {
      return 0;
    }
    countedIn[node.index()] = block;
    return 1;
  }
}
