package app.route.connector;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.IntMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.stage.PlacementStage;

/**
 * Moves the nodes of label boxes off the obstacles: a box stays in the area its route allows and
 * off the boxes at the ends of its edge, and its corner snaps to the grid when there is one.
 */
class LabelBoxPlacer extends PlacementStage {
  private final IntMap endBoxesOfNode;
  private final BendContext grid;
  private final IntMap routeOfNode;

  LabelBoxPlacer(IntMap endBoxesOfNode, BendContext grid, IntMap routeOfNode) {
    this.endBoxesOfNode = endBoxesOfNode;
    this.grid = grid;
    this.routeOfNode = routeOfNode;
  }

  protected boolean accepts(AbstractGraphLayout graph, Node2 node, DoubleRect box) {
    PortRoute route = (PortRoute) routeOfNode.get(node);
    if (route.bounds != null && !route.bounds.contains(box)) {
      return false;
    }
    ItemList ends = (ItemList) endBoxesOfNode.get(node);
    for (int i = 0; i < ends.size(); i++) {
      if (DoubleRect.overlaps((DoubleRect) ends.get(i), box)) {
        return false;
      }
    }
    return true;
  }

  protected Point2D2 snap(Node2 node, Point2D2 corner) {
    if (grid == null) {
      return corner;
    }
    return new Point2D2(nearest(corner.x, true), nearest(corner.y, false));
  }

  private double nearest(double value, boolean horizontal) {
    double low = GridSnapper.snapLow(value, horizontal, grid);
    double high = GridSnapper.snapHigh(value, horizontal, grid);
    return high - value < value - low ? high : low;
  }
}
