package app.route.connector;

import app.graph.Node2;

/**
 * Marks the enlarged box of a node in a {@link LayoutSink}.
 */
final class EdgeBoxRef {
  private final Node2 node;

  EdgeBoxRef(Node2 node, AccessMarker marker) {
    this.node = node;
  }

  static Node2 nodeOf(EdgeBoxRef ref) {
    return ref.node;
  }
}
