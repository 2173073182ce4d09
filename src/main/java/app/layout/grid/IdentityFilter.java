/*
 * Boolean map that is true only for the exact node the options hold as identity node, compared by
 * reference.
 */
package app.layout.grid;

import app.util.ForwardingMap;

class IdentityFilter extends ForwardingMap {
  private final RouteOptions options;

  IdentityFilter(RouteOptions op) {
    options = op;
  }

  public boolean getBool(Object node) {
    return node == RouteOptions.getIdentityNode(options);
  }
}
