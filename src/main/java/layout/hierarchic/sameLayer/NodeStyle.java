package layout.hierarchic.sameLayer;

/**
 * How a node record is drawn; records without a style of their own use {@link #DEFAULT}.
 */
public final class NodeStyle {
  public static final NodeStyle DEFAULT = new NodeStyle();
}
