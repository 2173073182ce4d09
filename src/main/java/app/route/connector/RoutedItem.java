package app.route.connector;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Node2;

/**
 * A box registered in a {@link LayoutSink} together with what it stands for: a node, an
 * {@link EdgeBoxRef} for the enlarged box of a node, or a {@link LabelEntry}.
 */
class RoutedItem {
  private final DoubleRect bounds;
  private final Object data;

  RoutedItem(DoubleRect bounds, Object data) {
    this.bounds = bounds;
    this.data = data;
  }

  DoubleRect getBounds() {
    return bounds;
  }

  Object getData() {
    return data;
  }

  /**
   * The upper left corner of the box.
   */
  Point2D2 getPosition() {
    return new Point2D2(bounds.x, bounds.y);
  }

  /**
   * The node the box belongs to, or null for a box of no node.
   */
  Node2 getNode() {
    if (data instanceof EdgeBoxRef) {
      return EdgeBoxRef.nodeOf((EdgeBoxRef) data);
    }
    return data instanceof Node2 ? (Node2) data : null;
  }
}
