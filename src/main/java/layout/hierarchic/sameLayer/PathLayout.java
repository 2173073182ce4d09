package layout.hierarchic.sameLayer;

import java.util.Map;
import app.graph.Node2;

/**
 * The depth of every node in a tree, that the edges at a node are ordered by.
 */
final class PathLayout {
  private final Map depths;

  PathLayout(Map depths) {
    this.depths = depths;
  }

  static PathLayout lookupOf(PathLayout layout) {
    return layout;
  }

  DepthInfo nodeInfo(Node2 node) {
    return (DepthInfo) depths.get(node);
  }
}
