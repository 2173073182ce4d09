package app.layout2;

import app.graph.Node2;
import app.util.MathUtil;

/**
 * The order a stage keeps the nodes of a group in, by node index.
 */
final class GroupStage {
  private final int[] order;

  GroupStage(int[] order) {
    this.order = order;
  }

  static int compareNodes(GroupStage stage, Node2 first, Node2 second) {
    return MathUtil.compareInts(stage.order[first.index()], stage.order[second.index()]);
  }
}
