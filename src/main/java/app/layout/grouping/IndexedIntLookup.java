package app.layout.grouping;

import app.graph.Node2;
import app.util.ForwardingMap;

/**
 * Attaches an integer property on the copied selection graph.
 */
class IndexedIntLookup extends ForwardingMap {
  private final StepAdapter owner;

  IndexedIntLookup(final StepAdapter owner) {
    this.owner = owner;
  }

  @Override
  public int getInt(final Object key) {
    // The key is mapped through the owner before the index lookup.
    final Node2 node = owner.mapNode((Node2) key);
    return StepAdapter.getIndexMap(owner).getInt(node);
  }
}
