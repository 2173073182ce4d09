/*
 * Pairs a node with fixed bounds for bounds-based queries, plus a free data slot that stays null
 * until setData is called.
 */
package app.layout.grid;

import app.graph.Node2;
import app.geom.BoundsProvider;
import app.geom.DoubleRect;

/**
 * Internal structure storing node bounds.
 *
 */
class PlacedNodeInfo implements BoundsProvider {

  private Node2 node;
  private DoubleRect bounds;
  private Object data;

  PlacedNodeInfo(Node2 node, DoubleRect bounds) {
    this.node = node;
    this.bounds = bounds;
  }

  public Node2 getNode() {
    return node;
  }

  public DoubleRect getBounds() {
    return bounds;
  }

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }
}
