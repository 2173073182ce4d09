package app.graph.layout;

import app.algo.Filter;
import app.graph.NodeMap;

/**
 * Accepts the objects for which the given map is true.
 */
class FilterAdapter implements Filter {
  private final NodeMap filter;

  FilterAdapter(NodeMap filter) {
    this.filter = filter;
  }

  /**
   * The result is exactly the map's value. No default for missing keys is added here.
   */
  public boolean accepts(Object target) {
    return filter.getBool(target);
  }
}
