package app.graph.layout;

import java.util.ArrayList;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.Point2D2;
import app.graph.Edge;
import app.layout.BlockRecord;

/**
 * A label of an edge as the scope check of {@link AbstractLabelPlacer} sees it: its record, its
 * box, and the objects found overlapping the box.
 */
class RouteInfo implements BoundsProvider {
  private final Edge edge;
  private final BlockRecord holder;
  private final Point2D2 origin;
  private final Geometry geometry;
  private final int index;
  private ArrayList list;

  RouteInfo(Edge edge, BlockRecord holder, Point2D2 origin, Geometry geometry, int index) {
    this.edge = edge;
    this.holder = holder;
    this.origin = origin;
    this.geometry = geometry;
    this.index = index;
  }

  Edge getEdge() {
    return edge;
  }

  BlockRecord getHolder() {
    return holder;
  }

  Geometry getGeometry() {
    return geometry;
  }

  /**
   * The position of the label among the labels of its edge.
   */
  int getIndex() {
    return index;
  }

  /**
   * The objects attached so far, or null.
   */
  ArrayList getList() {
    return list;
  }

  void attach(BoundsProvider overlapping) {
    if (list == null) {
      list = new ArrayList();
    }
    list.add(overlapping);
  }

  void clear() {
    list = null;
  }

  public DoubleRect getBounds() {
    return geometry.getBoundingBox();
  }
}
