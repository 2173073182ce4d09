package app.layout.grid;

import app.base.Node;
import app.geom.GeoRect;
import app.layout.AbstractGraphLayout;

class NodeBoundsUpdate implements BoundsUpdate {
  private final Node node;
  private final GeoRect bounds;

  /**
   * Snapshots the node's rectangle now. applyBounds later restores that rectangle and its size.
   */
  NodeBoundsUpdate(Node node, AbstractGraphLayout layout) {
    this.node = node;
    bounds = layout.getNodeRect(node);
  }

  public void applyBounds(AbstractGraphLayout layout) {
    layout.setNodeRect(node, bounds);
    layout.setSizeOf(node, bounds.getBounds());
  }
}
