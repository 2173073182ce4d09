package layout.hierarchic.sameLayer;

/**
 * How a node record is drawn; records without a style of their own use {@link #DEFAULT}.
 */
final class NodeStyle {
  static final NodeStyle DEFAULT = new NodeStyle();
}
