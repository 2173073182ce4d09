package app.layout.grouping;

import app.graph.EdgeMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * View of the original edge data representing an edge as reversed. 
 */
class ReversedGroupLookup extends ForwardingMap {
  private final EdgeMap reversedEdgeMap;
  private final NodeMap origTargetGroupIdDP;
  private final NodeMap origSourceGroupIdDP;
  private final FilterManager owner;

  ReversedGroupLookup(final FilterManager owner, final EdgeMap reversedEdgeMap, 
      final NodeMap origTargetGroupIdDP, final NodeMap origSourceGroupIdDP) {
    this.owner = owner;
    this.reversedEdgeMap = reversedEdgeMap;
    this.origTargetGroupIdDP = origTargetGroupIdDP;
    this.origSourceGroupIdDP = origSourceGroupIdDP;
  }

  @Override
  public Object get(final Object key) {
    // Reversed edges read the target map and all other edges the source map; a missing map
    // yields null.
    if (reversedEdgeMap.getBool(key)) {
      return origTargetGroupIdDP == null ? null : origTargetGroupIdDP
          .get(key);
    }
    return origSourceGroupIdDP == null ? null : origSourceGroupIdDP.get(key);
  }
}
