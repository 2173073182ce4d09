package app.layout.grouping;

import java.util.Collection;

import app.graph.Edge;
import app.graph.EdgeGroup;

/**
 * The edges that join a folded substructure to the rest of the graph: the edges of its proxy node
 * while it is folded, the original edges once it is unfolded.
 */
class ProxyEdges extends EdgeGroup {
  ProxyEdges() {
  }

  ProxyEdges(Collection edges) {
    super(edges);
  }

  Edge getEdge() {
    return firstEdge();
  }

  Edge sourceEdge() {
    return firstEdge();
  }

  Edge targetEdge() {
    return lastEdge();
  }
}
