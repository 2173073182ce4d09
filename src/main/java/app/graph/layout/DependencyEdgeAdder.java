package app.graph.layout;

import app.graph.Graph;
import app.geom.Listener;

/**
 * Connects the nodes of two dependency entries in a dependency graph.
 */
class DependencyEdgeAdder implements Listener {
  private final Graph dependencyGraph;

  DependencyEdgeAdder(Graph dependencyGraph) {
    this.dependencyGraph = dependencyGraph;
  }

  /**
   * Adds an edge between the nodes of the two entries
   * if they are different nodes.
   */
  public void onPair(Object labelA, Object labelB) {
    RouteSegment depNodeA = (RouteSegment) labelA;
    RouteSegment depNodeB = (RouteSegment) labelB;

    // Skips self loops but not repeated pairs, so the same pair reported twice adds two edges.
    if (depNodeA.getNode() != depNodeB.getNode()) {
      dependencyGraph.createEdge(depNodeA.getNode(), depNodeB.getNode());
    }
  }
}
