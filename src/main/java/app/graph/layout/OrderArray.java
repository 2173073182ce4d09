package app.graph.layout;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Node2;

/**
 * A node as an obstacle of the scope check: its box grown by the padding and its box with the
 * halo, and whether it is a group node.
 */
class OrderArray implements BoundsProvider {
  private final Node2 node;
  private final DoubleRect box;
  private final DoubleRect innerBox;
  private final boolean group;

  OrderArray(Node2 node, DoubleRect box, DoubleRect innerBox, boolean group) {
    this.node = node;
    this.box = box;
    this.innerBox = innerBox;
    this.group = group;
  }

  Node2 getNode() {
    return node;
  }

  /**
   * The box grown by the padding.
   */
  DoubleRect getBox() {
    return box;
  }

  /**
   * The center of the box with the halo.
   */
  Point2D2 getPoint() {
    return new Point2D2(innerBox.x + innerBox.width / 2, innerBox.y + innerBox.height / 2);
  }

  public DoubleRect getBounds() {
    return box;
  }

  /**
   * A node that is no group node: its box is an obstacle as a whole.
   */
  static boolean isValid(OrderArray oa) {
    return !oa.group;
  }

  static boolean check(OrderArray oa) {
    return isValid(oa);
  }

  static Node2 nodeOf(OrderArray oa) {
    return oa.node;
  }

  static Node2 getNode(OrderArray oa) {
    return nodeOf(oa);
  }
}
