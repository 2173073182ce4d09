/*
 * A forwarding map that chooses between two group-id providers for each key. Keys that
 * reversedEdgeMap marks true read the source provider, and all others read the target provider.
 */
package app.layout.grouping;

import app.graph.EdgeMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

class ReversedEdgeSourceMap extends ForwardingMap {
  private final EdgeMap reversedEdgeMap;
  private final NodeMap origSourceGroupIdDP;
  private final NodeMap origTargetGroupIdDP;

  ReversedEdgeSourceMap(FilterManager pathFilterManager, EdgeMap reversedEdgeMap, NodeMap origSourceGroupIdDP, NodeMap origTargetGroupIdDP) {
    this.reversedEdgeMap = reversedEdgeMap;
    this.origSourceGroupIdDP = origSourceGroupIdDP;
    this.origTargetGroupIdDP = origTargetGroupIdDP;
  }

  public Object get(Object o) {
    // reversedEdgeMap decides the branch, so a key with no entry there is read from the target
    // provider.
    if (reversedEdgeMap.getBool(o)) {
      // A missing map yields null.
      return origSourceGroupIdDP == null ? null : origSourceGroupIdDP.get(o);
    } else {
      return origTargetGroupIdDP == null ? null : origTargetGroupIdDP.get(o);
    }
  }
}
