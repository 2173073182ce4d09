package app.graph.layout;

import app.graph.Graph;
import app.graph.Node2;
import app.geom.Listener;

/**
 * Records a dependency edge on the dependencyGraph between the nodes of
 * two label candidates when the first overlaps the second.
 */
class DependencyRecorder implements Listener {
  private final Graph dependencyGraph;
  private final AbstractLabelPlacer placer;
  
  DependencyRecorder(AbstractLabelPlacer placer, Graph dependencyGraph) {
    this.placer = placer;
    this.dependencyGraph = dependencyGraph;
  }

  /**
   * The edge runs from c1's node to c2's node, and only when c1 overlaps c2. Reporting a pair
   * again adds another edge.
   */
  public void onPair(Object obj1, Object obj2) {
    final RouteSegment c1 = (RouteSegment)obj1;
    final RouteSegment c2 = (RouteSegment)obj2;
    if (c1.overlaps(c2)) {
      this.dependencyGraph.createEdge((Node2)RouteSegment.nodeOf(c1), (Node2)RouteSegment.nodeOf(c2));
    }
  }
}
