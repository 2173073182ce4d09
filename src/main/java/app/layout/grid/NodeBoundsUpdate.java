package app.layout.grid;

import app.graph.Node2;
import app.geom.DoubleRect;
import app.layout.AbstractGraphLayout;

class NodeBoundsUpdate implements LayoutRestorer {
  private final Node2 node;
  private final DoubleRect bounds;

  /**
   * Snapshots the node's rectangle now. restoreState later restores that rectangle and its size.
   */
  NodeBoundsUpdate(Node2 node, AbstractGraphLayout layout) {
    this.node = node;
    bounds = layout.getNodeRect(node);
  }

  public void restoreState(AbstractGraphLayout layout) {
    layout.setLocationXY(node, bounds.x, bounds.y);
    layout.setSizeOf(node, bounds.getBounds());
  }
}
