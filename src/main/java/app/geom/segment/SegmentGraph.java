package app.geom.segment;

import app.graph.Edge;
import app.graph.Graph;

/**
 * A graph built from grid segments, in which every edge has a twin that runs the other way.
 */
public interface SegmentGraph {
  Graph getGraph();

  /**
   * Records that the two edges are twins of each other.
   */
  void setTwin(Edge edge, Edge twin);
}
