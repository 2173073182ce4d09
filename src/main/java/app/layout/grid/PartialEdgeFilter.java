package app.layout.grid;

import app.graph.Edge;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Produces a filtered view which only accepts edges that are neither
 * partial nor connected to partial nodes.
 *
 */
class PartialEdgeFilter extends ForwardingMap {

  private final NodeMap node2IsPartial;
  private final NodeMap edge2IsPartial;

  PartialEdgeFilter(Config outer, NodeMap node2IsPartial, NodeMap edge2IsPartial) {
    this.outer = outer;
    this.node2IsPartial = node2IsPartial;
    this.edge2IsPartial = edge2IsPartial;
  }

  /**
   * Accepts an edge only when neither of its end nodes nor the edge itself is marked partial. A
   * null map counts as marking nothing.
   */
  public boolean getBool(Object key) {
    final Edge e = (Edge) key;
    if ((this.node2IsPartial == null || !this.node2IsPartial.getBool(e.getSourceNode()) && !this.node2IsPartial.getBool(e.getTargetNode()))
            && (this.edge2IsPartial == null || !this.edge2IsPartial.getBool(e))) {
      return true;
    }
    return false;
  }

  private final Config outer;
}
