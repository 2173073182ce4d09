package layout.hierarchic.sameLayer;

import app.graph.NodeMap;

/**
 * Holds the group ids the layout gave to edges, which win over the ones of the graph.
 */
final class GroupIdSource {
  private final NodeMap map;

  GroupIdSource(NodeMap map) {
    this.map = map;
  }

  static NodeMap getMap(GroupIdSource source) {
    return source.map;
  }
}
