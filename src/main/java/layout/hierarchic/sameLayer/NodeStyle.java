package layout.hierarchic.sameLayer;

/**
 * The style in which a layered layout treats a node; DEFAULT treats it as an ordinary node.
 */
public final class NodeStyle {
  public static final NodeStyle DEFAULT = new NodeStyle();

  private NodeStyle() {
  }
}
