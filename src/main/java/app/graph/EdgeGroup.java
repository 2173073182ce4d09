package app.graph;

import java.util.Collection;

/**
 * A list of edges.
 */
public class EdgeGroup extends ItemList {
  public EdgeGroup() {
  }

  /**
   * Creates a list holding the one edge.
   */
  public EdgeGroup(Edge e) {
    add(e);
  }

  /**
   * Creates a list holding the edges the cursor yields from its current position on.
   */
  public EdgeGroup(EdgeCursor cursor) {
    super(cursor);
  }

  /**
   * Creates a list holding the edges the cursor yields for which the filter answers true.
   */
  public EdgeGroup(EdgeCursor cursor, NodeMap filter) {
    for (; cursor.ok(); cursor.next()) {
      if (filter.getBool(cursor.edge())) {
        add(cursor.edge());
      }
    }
  }

  public EdgeGroup(Collection c) {
    super(c);
  }

  public EdgeCursor cursor() {
    return new CellCursor.Edges(this);
  }

  public EdgeCursor iterator() {
    return cursor();
  }

  public EdgeCursor edges() {
    return cursor();
  }

  public EdgeCursor edgeCursor() {
    return cursor();
  }

  public EdgeCursor getCursor() {
    return cursor();
  }

  public EdgeCursor getEdges() {
    return cursor();
  }

  /**
   * Returns the first edge, or null for an empty list.
   */
  public Edge first() {
    return (Edge)super.first();
  }

  public Edge firstEdge() {
    return first();
  }

  public Edge getFirst() {
    return firstEdge();
  }

  public Edge anchorEdge() {
    return firstEdge();
  }

  /**
   * Returns the last edge, or null for an empty list.
   */
  public Edge last() {
    return (Edge)super.last();
  }

  public Edge lastEdge() {
    return last();
  }

  /**
   * Removes and returns the first edge.
   */
  public Edge pop() {
    return (Edge)popFirst();
  }

  public Edge pollFirst() {
    return pop();
  }

  /**
   * Appends the edge and returns its cell.
   */
  public PointCursor insert(Edge e) {
    return addLast(e);
  }

  /**
   * Returns the edges in list order.
   */
  public Edge[] toEdgeArray() {
    Edge[] result = new Edge[size()];
    int i = 0;
    for (PointCursor c = head; c != null; c = c.next) {
      result[i++] = (Edge)c.value;
    }
    return result;
  }
}
