package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * The edges marked under {@link #KEY}; while any is marked, the bundling leaves them alone.
 */
final class SelectionFilter {
  /**
   * Edge provider of booleans.
   */
  static final Object KEY = "HierarchicLayouter.UNBUNDLED_EDGES_DPKEY";

  private final NodeMap marks;
  private final boolean active;

  private SelectionFilter(NodeMap marks, boolean active) {
    this.marks = marks;
    this.active = active;
  }

  /**
   * The filter of the graph, or null when nothing is registered under the key.
   */
  static SelectionFilter create(AbstractGraphLayout graph) {
    NodeMap marks = graph.getDataProvider(KEY);
    if (marks == null) {
      return null;
    }
    boolean active = false;
    for (EdgeCursor ec = graph.edges(); ec.ok() && !active; ec.next()) {
      active = marks.getBool(ec.edge());
    }
    return new SelectionFilter(marks, active);
  }

  boolean isActive() {
    return active;
  }

  boolean contains(Edge edge) {
    return marks.getBool(edge);
  }
}
