/*
 * A forwarding map whose get returns newParentIdMap's value for a key when it is non-null, and
 * origParentNodeIdDP's value otherwise.
 */
package app.layout.grouping;

import app.graph.IntMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

class ParentIdFallbackMap extends ForwardingMap {
  private final IntMap newParentIdMap;
  private final NodeMap origParentNodeIdDP;

  ParentIdFallbackMap(FilterManager pathFilterManager, IntMap newParentIdMap, NodeMap origParentNodeIdDP) {
    this.newParentIdMap = newParentIdMap;
    this.origParentNodeIdDP = origParentNodeIdDP;
  }

  public Object get(Object o) {
    final Object value = newParentIdMap.get(o);
    return value != null ? value : origParentNodeIdDP.get(o);
  }
}
