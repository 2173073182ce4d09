package layout.hierarchic.sameLayer;

import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * The graph that an edge ordering ranks the nodes of, and the key each node is ranked by.
 */
final class OrderingContext {
  private final AbstractGraphLayout graph;
  private final NodeMap keys;

  OrderingContext(AbstractGraphLayout graph, NodeMap keys) {
    this.graph = graph;
    this.keys = keys;
  }

  static int nodeCount(OrderingContext context) {
    return context.graph.nodeCount();
  }

  /**
   * The node's key, or the node itself when there is no key map.
   */
  static Object rankKeyOf(OrderingContext context, Node2 node) {
    return context.keys == null ? node : context.keys.get(node);
  }
}
