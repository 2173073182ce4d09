package app.route.connector;

import app.graph.Edge;
import app.graph.NodeCollection;
import java.util.ArrayList;

/**
 * The pieces of an edge that is split for rerouting some of its segments: the split nodes and one
 * {@link RouteStep} per piece, in path order.
 */
class RouteGroup {
  final Edge edge;
  final NodeCollection nodes = new NodeCollection();
  final ArrayList steps = new ArrayList();

  RouteGroup(Edge edge) {
    this.edge = edge;
  }

  /**
   * The piece that covers the segment with the given index, or null.
   */
  RouteStep getStep(int segmentIndex) {
    for (int i = 0; i < steps.size(); i++) {
      RouteStep step = (RouteStep) steps.get(i);
      if (step.startIndex <= segmentIndex && segmentIndex <= step.endIndex) {
        return step;
      }
    }
    return null;
  }
}
