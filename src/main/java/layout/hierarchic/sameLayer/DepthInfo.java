package layout.hierarchic.sameLayer;

/**
 * The place of a node in a tree: its depth, its index among its parent's children and the parent's
 * entry, null at the root.
 */
final class DepthInfo {
  final int depth;
  final int index;
  final DepthInfo parent;

  DepthInfo(int depth, int index, DepthInfo parent) {
    this.depth = depth;
    this.index = index;
    this.parent = parent;
  }

  int getDepth() {
    return depth;
  }
}
