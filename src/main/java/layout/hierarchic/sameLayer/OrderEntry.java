package layout.hierarchic.sameLayer;

/**
 * A node record taken into an ordering.
 */
final class OrderEntry {
  private final NodeData node;

  OrderEntry(NodeData node) {
    this.node = node;
  }

  NodeData getNode() {
    return node;
  }
}
