/*
 * Forwards lookups to the options' node id map but answers null for the one item the options mark
 * as excluded.
 */
package app.layout.grid;

import app.util.ForwardingMap;

class DefaultNodeLookup extends ForwardingMap {
  private final RouteOptions options;

  DefaultNodeLookup(RouteOptions options) {
    this.options = options;
  }

  public Object get(Object edge) {
    if (edge == RouteOptions.getExcluded(options)) {
      return null;
    }
    return RouteOptions.getNodeIdMap(options).get(edge);
  }
}
