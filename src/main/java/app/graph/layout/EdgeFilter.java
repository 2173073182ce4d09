/*
 * A boolean map view that answers true for any Edge key and false for every other key, including
 * null.
 */
package app.graph.layout;

import app.util.ForwardingMap;
import app.graph.Edge;

/**
 * Accepts every edge.
 */
class EdgeFilter extends ForwardingMap {
  private final EdgeSource source;

  EdgeFilter(EdgeSource source) {
    this.source = source;
  }

  public boolean getBool(Object keyObject) {
    if (keyObject instanceof Edge) {
      return true;
    }

    return false;
  }
}
