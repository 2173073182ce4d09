package app.layout.grid;

import app.layout.AbstractGraphLayout;
import app.graph.ItemList;
import app.graph.Edge;

/**
 * Stores the bends of an edge and restores them later.
 *
 */
class HaloRestorer implements LayoutRestorer {
  private final Edge node;
  private final ItemList state;

  /**
   * Captures the edge's bend list when constructed; restoreState writes that list back into
   * whatever layout it is given.
   */
  HaloRestorer(Edge halo, AbstractGraphLayout partLayout) {
    this.node = halo;
    this.state = partLayout.getEdgeBends(node);
  }

  public void restoreState(AbstractGraphLayout layout) {
    layout.setEdgeBendsFrom(node, state);
  }
}
