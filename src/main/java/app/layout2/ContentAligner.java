package app.layout2;

import java.awt.geom.Rectangle2D;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Keeps an anchor node within the box of the content it stands for.
 */
final class ContentAligner {
  /**
   * Moves the node by the least distance that puts it inside the box, as far as it fits.
   */
  void align(AbstractGraphLayout graph, Node2 node, Rectangle2D box) {
    double x = Math.max(box.getX(), Math.min(graph.getX(node), box.getMaxX() - graph.getWidth(node)));
    double y = Math.max(box.getY(), Math.min(graph.getY(node), box.getMaxY() - graph.getHeight(node)));
    graph.setLocationXY(node, x, y);
  }
}
