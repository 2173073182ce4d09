package app.graph;

/**
 * Walks the nodes at the other end of a node's out-edges, in-edges or all edges.
 */
final class NeighborCursor implements NodeCursor {
  private final Node2 node;
  private final AdjacencyCursor edges;

  NeighborCursor(Node2 node, int mode) {
    this.node = node;
    this.edges = new AdjacencyCursor(node, mode);
  }

  public boolean ok() {
    return edges.ok();
  }

  public Node2 node() {
    Edge e = edges.edge();
    return e == null ? null : e.opposite(node);
  }

  public Object next() {
    Node2 n = node();
    edges.next();
    return n;
  }

  public int size() {
    return edges.size();
  }

  public void toFirst() {
    edges.toFirst();
  }

  public void toLast() {
    edges.toLast();
  }

  public void prev() {
    edges.prev();
  }
}
