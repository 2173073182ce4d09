/*
 * Orders the nodes of an acyclic constraint graph by their topological position. The positions are
 * computed once at construction and looked up by node index when comparing.
 */
package app.layout.grid;

import java.util.Comparator;
import app.graph.Graph;
import app.graph.Node2;
import app.util.MathUtil;
import app.algo.GraphChecker;
import app.algo.TopologicalSort;

/**
 * Helper class to determine the absolute order of a node
 * in a hierarchy.
 *
 */
class ConstraintOrder implements Comparator {

  ConstraintOrder(final Graph graph) {
    // A cyclic graph has no topological order, so construction fails with an unchecked exception.
    if (GraphChecker.hasCycle(graph)) {
      throw new RuntimeException("Found cycle in constraint graph!");
    }
    this.order = new int[graph.nodeCount()];
    TopologicalSort.fillOrder(graph, this.order);
  }

  public int compare(Object a, Object b) {
    final Node2 na = (Node2) a;
    final Node2 nb = (Node2) b;

    // Compared nodes must come from the graph given at construction, since their indices address
    // the order array sized to that graph's node count.
    final int ia = this.order[na.index()];
    final int ib = this.order[nb.index()];
    return MathUtil.compare(ia, ib);
  }

  int[] order;
}
