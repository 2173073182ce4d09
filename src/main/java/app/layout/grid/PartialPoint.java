/*
 * Rendezvous point on integer coordinates, holding a layer and the one or two segments that meet
 * there.
 */
package app.layout.grid;

import app.graph.ItemList;
import app.geom.Point2D2;

/**
 * Internal structure describing a rendezvous point.
 *
 */
class PartialPoint {

  final int x;
  final int y;
  final int layer;

  final ItemList items;

  private PartialPoint(Point2D2 pt, int layer) {
    // The cast truncates the coordinates toward zero, so (3.7, -2.4) becomes (3, -2).
    this.x = (int) pt.x;
    this.y = (int) pt.y;
    this.layer = layer;
    this.items = new ItemList();
  }

  PartialPoint(Point2D2 pt, int layer, PrioritizedSegment item) {
    this(pt, layer);
    this.items.add(item);
  }

  PartialPoint(Point2D2 pt, int layer, PrioritizedSegment itemA, PrioritizedSegment itemB) {
    this(pt, layer);
    this.items.add(itemA);
    this.items.add(itemB);
  }
}
