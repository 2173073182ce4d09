package app.graph.layout;

import app.graph.Graph;
import app.geom.Listener;

/**
 * Connects the nodes of two segments in a graph.
 */
class GraphNodeAdder implements Listener {
  private final Graph graph;

  GraphNodeAdder(Graph graph) {
    this.graph = graph;
  }

  /**
   * Adds an edge between the nodes of the two segments if
   * it does not exist yet.
   */
  public void onPair(Object labelA, Object labelB) {
    RouteSegment segA = (RouteSegment) labelA;
    RouteSegment segB = (RouteSegment) labelB;

    // Checking first means a pair reported again adds no second edge. Both arguments must be
    // RouteSegment instances.
    if (RouteSegment.nodeOf(segA).findEdge(RouteSegment.nodeOf(segB)) == null) {
      graph.createEdge(RouteSegment.nodeOf(segA), RouteSegment.nodeOf(segB));
    }
  }
}
