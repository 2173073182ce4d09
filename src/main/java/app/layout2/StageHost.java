package app.layout2;

import app.graph.IntMap;
import app.layout.AbstractGraphLayout;

/**
 * The layout a {@link LayoutStage} partitions for: its graph and the run it hands the layout to.
 */
abstract class StageHost extends LayerContext {
  private final AbstractGraphLayout graph;

  StageHost(AbstractGraphLayout graph, IntMap nodeMap) {
    super(nodeMap);
    this.graph = graph;
  }

  /**
   * The graph whose providers the partitioner reads.
   */
  static AbstractGraphLayout helper(StageHost host) {
    return host.graph;
  }

  abstract void doLayout(AbstractGraphLayout graph);
}
