/*
 * Boolean property view that answers from a map of newly movable elements where that map has an
 * entry, and otherwise from the sub-graph's provider.
 */
package app.layout.grouping;

import app.graph.IntMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Overlays the actual temporary property map with the one of the main 
 * graph. 
 */
class MovableElementLookup extends ForwardingMap {
  private final IntMap newMovableElementsMap;
  private final NodeMap subDataProvider;
  private final FilterManager owner;

  MovableElementLookup(final FilterManager owner, 
      final IntMap newMovableElementsMap, final NodeMap subDataProvider) {
    this.owner = owner;
    this.newMovableElementsMap = newMovableElementsMap;
    this.subDataProvider = subDataProvider;
  }

  @Override
  public boolean getBool(final Object key) {
    // Any stored entry wins, including a false one; only keys with no entry fall through to
    // subDataProvider.
    if (newMovableElementsMap.get(key) != null) {
      return newMovableElementsMap.getBool(key);
    }
    return subDataProvider.getBool(key);
  }
}
