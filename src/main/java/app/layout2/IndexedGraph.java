package app.layout2;

import java.util.Map;
import app.graph.Node2;

/**
 * Nodes found through the objects they stand for, numbered by the index map of a
 * {@link LayoutContext}.
 */
final class IndexedGraph {
  final LayoutContext context;
  private final Map nodes;

  IndexedGraph(LayoutContext context, Map nodes) {
    this.context = context;
    this.nodes = nodes;
  }

  /**
   * The node the object stands for, or the object itself when it is a node.
   */
  Node2 nodeOf(Object object) {
    return object instanceof Node2 ? (Node2) object : (Node2) nodes.get(object);
  }
}
