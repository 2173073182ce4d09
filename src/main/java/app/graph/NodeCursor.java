package app.graph;

/**
 * A cursor over nodes.
 */
public interface NodeCursor extends PointIterator {
  /**
   * Returns the node the cursor points at, or null.
   */
  Node2 node();

  default Node2 current() {
    return node();
  }
}
