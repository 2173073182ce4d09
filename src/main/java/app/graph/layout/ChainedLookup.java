package app.graph.layout;

import app.util.ForwardingMap;
import app.graph.NodeMap;

/**
 * A read-only lookup that asks the first provider and falls back to the
 * second one where the first yields null.
 */
class ChainedLookup extends ForwardingMap {
  private final NodeMap first;
  private final NodeMap second;
  
  ChainedLookup(NodeMap first, NodeMap second) {
    this.first = first;
    this.second = second;
  }
  
  /**
   * A null from the first provider counts as absent, so the second provider is asked for that key.
   */
  public Object get(Object key) {
    Object result = this.first.get(key);
    return (result == null) ? this.second.get(key) : result;
  }
}
