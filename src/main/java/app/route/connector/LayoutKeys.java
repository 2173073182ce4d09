package app.route.connector;

/**
 * The keys under which the stages store their results in a {@link LayoutStore}.
 */
final class LayoutKeys {
  /** The nodes whose boxes lie in the store, a List of nodes. */
  static final Object NODE_BOXES = "NODE_BOXES";
  /** The nodes whose enlarged obstacle reaches into the store but whose box does not. */
  static final Object EDGE_BOXES = "EDGE_BOXES";
  /** The reserved boxes of the node labels, a List of DoubleRect. */
  static final Object LABEL_BOXES = "LABEL_BOXES";
  /** The crossing cost factors of those boxes, a List of Double with the same indices. */
  static final Object LABEL_COSTS = "LABEL_COSTS";

  private LayoutKeys() {
  }
}
