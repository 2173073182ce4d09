package app.layout.grid;

import java.awt.geom.Rectangle2D;
import java.util.List;

import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;
import layout.group.DefaultBoundsCalculator;

/**
 * Adds a NodeBoundsUpdate for each node to the caller's list before the base calculation runs.
 */
class RecordingRenderer extends DefaultBoundsCalculator {
  /**
   * Storage space.
   */
  private final List records;

  /**
   * Actual constructor.
   *
   * @param list recorder instance.
   */
  RecordingRenderer(final List list) {
    super();
    this.records = list;
  }

  /**
   * Records the node before the bounds calculation.
   *
   * @see DefaultBoundsCalculator#calculateBounds
   */
  public Rectangle2D calculateBounds(
      final AbstractGraphLayout graph,
      final Node2 node, final NodeCollection cluster) {
    final NodeBoundsUpdate nu = new NodeBoundsUpdate(node, graph);
    this.records.add(nu);
    return super.calculateBounds(graph, node, cluster);
  }
}
