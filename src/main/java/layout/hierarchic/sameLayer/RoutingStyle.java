package layout.hierarchic.sameLayer;

/**
 * How an edge is routed: 0 orthogonally, 1 with its corners cut; by default, at same-layer edges
 * and near special nodes.
 */
final class RoutingStyle {
  private final byte defaultStyle;
  private final byte sameLayerStyle;
  private final byte styleNearSpecialNodes;

  RoutingStyle(byte defaultStyle, byte sameLayerStyle, byte styleNearSpecialNodes) {
    this.defaultStyle = defaultStyle;
    this.sameLayerStyle = sameLayerStyle;
    this.styleNearSpecialNodes = styleNearSpecialNodes;
  }

  byte getDefaultStyle() {
    return defaultStyle;
  }

  byte getSameLayerStyle() {
    return sameLayerStyle;
  }

  byte getStyleNearSpecialNodes() {
    return styleNearSpecialNodes;
  }
}
