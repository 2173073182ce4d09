/*
 * A forwarding map whose get returns origNodeIdDP's value for a key, or the key itself when that
 * map is absent or has no value.
 */
package app.layout.grouping;

import app.graph.NodeMap;
import app.util.ForwardingMap;

class NodeIdFallbackMap extends ForwardingMap {
  private final NodeMap origNodeIdDP;

  NodeIdFallbackMap(FilterManager pathFilterManager, NodeMap origNodeIdDP) {
    this.origNodeIdDP = origNodeIdDP;
  }

  public Object get(Object o) {
    final Object mappedOrigNode = origNodeIdDP == null ? null : origNodeIdDP.get(o);
    return mappedOrigNode == null ? o : mappedOrigNode;
  }
}
