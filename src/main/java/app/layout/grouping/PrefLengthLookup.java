package app.layout.grouping;

import app.graph.EdgeMap;
import app.util.ForwardingMap;

/**
 * View of the original edge data representing an edge with a possibly adjusted
 * preferred length. 
 */
class PrefLengthLookup extends ForwardingMap {
  /**
   * The preferred edge length values of the original graph.
   */
  private final EdgeMap prefLengthMap;
  private final ParallelEdgeLayout owner;

  PrefLengthLookup(final ParallelEdgeLayout owner, 
      final EdgeMap prefLengthMap) {
    this.owner = owner;
    this.prefLengthMap = prefLengthMap;
  }

  @Override
  public double getDouble(final Object key) {
    // An entry in the group id map overrides the original preferred length. When that map is null
    // or has no entry, prefLengthMap answers. get uses the same rule.
    if (ParallelEdgeLayout.getGroupIdMap(owner) != null
        && ParallelEdgeLayout.getGroupIdMap(owner).get(key) != null) {
      return ParallelEdgeLayout.getGroupIdMap(owner).getDouble(key);
    }
    return prefLengthMap.getDouble(key);
  }

  @Override
  public Object get(final Object key) {
    if (ParallelEdgeLayout.getGroupIdMap(owner) != null
        && ParallelEdgeLayout.getGroupIdMap(owner).get(key) != null) {
      return ParallelEdgeLayout.getGroupIdMap(owner).get(key);
    }
    return prefLengthMap.get(key);
  }
}
