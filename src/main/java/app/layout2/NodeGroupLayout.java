package app.layout2;

import app.graph.IntMap;
import app.graph.NodeCollection;

/**
 * Collects the nodes of a graph into one group per layer, by the layer id of each node.
 */
final class NodeGroupLayout {
  private final IntMap layerIds;
  final NodeCollection[] groups;

  NodeGroupLayout(IntMap layerIds, int layerCount) {
    this.layerIds = layerIds;
    this.groups = new NodeCollection[layerCount];
    for (int i = 0; i < layerCount; i++) {
      groups[i] = new NodeCollection();
    }
  }

  static IntMap layerIds(NodeGroupLayout layout) {
    return layout.layerIds;
  }
}
