package app.route.connector;

import app.geom.DoubleRect;
import app.layout.BlockRecord;
import app.layout.EdgeBends;
import app.layout.NodeLayout;

/**
 * The boxes of edge labels as obstacles.
 */
final class BlockGeometry {
  private BlockGeometry() {
  }

  /**
   * The bounds of the label's box, grown by the margin on every side. Label boxes are absolute,
   * so the path and the end nodes of the edge do not move them.
   */
  static DoubleRect toRect(BlockRecord label, EdgeBends path, NodeLayout source, NodeLayout target, double margin) {
    DoubleRect box = label.getGeometry().getBounds();
    return new DoubleRect(box.x - margin, box.y - margin, box.width + 2 * margin, box.height + 2 * margin);
  }
}
