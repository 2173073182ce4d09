package layout.hierarchic.sameLayer;

import java.util.HashMap;
import java.util.Map;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeCollection;

/**
 * The helper nodes a track router put on the edges, each with the edge it stands on.
 */
final class Dependencies {
  private final NodeCollection nodes = new NodeCollection();
  private final Map edges = new HashMap();

  void put(Node2 helper, Edge edge) {
    nodes.add(helper);
    edges.put(helper, edge);
  }

  Edge getEdge(Node2 helper) {
    return (Edge) edges.get(helper);
  }

  /**
   * The helper nodes.
   */
  NodeCollection getGraph() {
    return nodes;
  }
}
