package layout.hierarchic.sameLayer;

import app.graph.NodeMap;

/**
 * The settings the spacing checks read: the nodes that take part and the default spacing.
 */
final class LayoutConfig {
  private final NodeMap nodeMap;
  private final double defaultSpacing;

  LayoutConfig(NodeMap nodeMap, double defaultSpacing) {
    this.nodeMap = nodeMap;
    this.defaultSpacing = defaultSpacing;
  }

  NodeMap getNodeMap() {
    return nodeMap;
  }

  double getDefaultSpacing() {
    return defaultSpacing;
  }
}
