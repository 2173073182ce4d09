package app.route.connector;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * The area in which {@link ConnectorRouter#computeRoute} looks for a free point near a node: a box
 * around (or inside) the node, the point the search aims at and the node's box.
 */
class SearchBox extends DoubleRect {
  private final ConnectorRouter router;
  private final Point2D2 origin;
  private final DoubleRect nodeRect;

  SearchBox(ConnectorRouter router, DoubleRect box, Point2D2 origin, DoubleRect nodeRect) {
    this(router, box.x, box.y, box.width, box.height, origin, nodeRect);
  }

  SearchBox(ConnectorRouter router, double x, double y, double width, double height, Point2D2 origin,
      DoubleRect nodeRect) {
    super(x, y, width, height);
    this.router = router;
    this.origin = origin;
    this.nodeRect = nodeRect;
  }

  /**
   * The point the search aims at.
   */
  Point2D2 getOrigin() {
    return origin;
  }

  /**
   * The free places of the search: the parts of the box above, right of, below and left of the
   * node's box that share no point with the box of another node (nodes whose box holds the node's
   * box, such as its groups, do not count). A box that does not reach out of the node's box is
   * itself the one place, when it is free.
   */
  List getAnchors() {
    List parts = new ArrayList();
    if (nodeRect.contains(this)) {
      parts.add(new DoubleRect(x, y, width, height));
    } else {
      parts.add(part(x, y, getMaxX(), Math.min(getMaxY(), nodeRect.y)));
      parts.add(part(Math.max(x, nodeRect.getMaxX()), Math.max(y, nodeRect.y), getMaxX(), Math.min(getMaxY(), nodeRect.getMaxY())));
      parts.add(part(x, Math.max(y, nodeRect.getMaxY()), getMaxX(), getMaxY()));
      parts.add(part(x, Math.max(y, nodeRect.y), Math.min(getMaxX(), nodeRect.x), Math.min(getMaxY(), nodeRect.getMaxY())));
    }
    AbstractGraphLayout graph = router.getLayout();
    List anchors = new ArrayList();
    for (int i = 0; i < parts.size(); i++) {
      DoubleRect part = (DoubleRect) parts.get(i);
      if (part != null && isFree(graph, part)) {
        anchors.add(part);
      }
    }
    return anchors;
  }

  private static DoubleRect part(double minX, double minY, double maxX, double maxY) {
    return maxX > minX && maxY > minY ? new DoubleRect(minX, minY, maxX - minX, maxY - minY) : null;
  }

  private boolean isFree(AbstractGraphLayout graph, DoubleRect part) {
    for (NodeCursor nodes = graph.nodeCursor(); nodes.ok(); nodes.next()) {
      DoubleRect box = graph.getNodeRect(nodes.node());
      if (!box.contains(nodeRect) && DoubleRect.overlaps(box, part)) {
        return false;
      }
    }
    return true;
  }

  /**
   * The distance from the point the search aims at to the rectangle, 0 when it lies inside.
   */
  public double distanceTo(DoubleRect rect) {
    return rect.distanceTo(origin);
  }
}
