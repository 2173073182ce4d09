package app.layout2;

import app.graph.IntMap;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

/**
 * The layer count of a layering: computed from the layer ids of the nodes of a graph, unless the
 * state is enabled for incremental use, in which case the earlier count grows with the new ids.
 */
final class LayoutState {
  private Settings settings;
  private AbstractGraphLayout graph;
  private IntMap layerIds;
  private int mode;
  private boolean enabled;
  private int layerCount;

  void setSettings(Settings settings) {
    this.settings = settings;
  }

  void initialize(AbstractGraphLayout graph, IntMap layerIds, int mode) {
    this.graph = graph;
    this.layerIds = layerIds;
    this.mode = mode;
  }

  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  void compute() {
    int count = enabled ? layerCount : 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      count = Math.max(count, layerIds.getInt(nc.node()) + 1);
    }
    layerCount = count;
  }
}
