package app.graph;

/**
 * A cursor over edges.
 */
public interface EdgeCursor extends PointIterator {
  /**
   * Returns the edge the cursor points at, or null.
   */
  Edge edge();

  default Edge current() {
    return edge();
  }
}
