package app.layout.grid;

import app.graph.Node2;
import app.geom.DoubleRect;
import app.layout.AbstractGraphLayout;

class NodeBoundsUpdate implements BoundsUpdate {
  private final Node2 node;
  private final DoubleRect bounds;

  /**
   * Snapshots the node's rectangle now. applyBounds later restores that rectangle and its size.
   */
  NodeBoundsUpdate(Node2 node, AbstractGraphLayout layout) {
    this.node = node;
    bounds = layout.getNodeRect(node);
  }

  public void applyBounds(AbstractGraphLayout layout) {
    layout.setNodeRect(node, bounds);
    layout.setSizeOf(node, bounds.getBounds());
  }
}
