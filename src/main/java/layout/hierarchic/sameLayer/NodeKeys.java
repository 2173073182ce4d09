package layout.hierarchic.sameLayer;

import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * The sort key of every node, read from a node provider of numbers.
 */
final class NodeKeys {
  private final Object key;

  NodeKeys(Object key) {
    this.key = key;
  }

  /**
   * The node's value in the graph's provider under the key, 0 without a provider.
   */
  static double keyOf(NodeKeys keys, AbstractGraphLayout graph, Node2 node) {
    NodeMap map = graph.getDataProvider(keys.key);
    return map == null ? 0 : map.getDouble(node);
  }
}
