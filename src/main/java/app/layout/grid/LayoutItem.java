/*
 * Supplies fixed defaults for RouteSetter implementations, so subclasses override only what they
 * use. getPosition is read from the layer entry set through setDescriptor. The side is a plain
 * integer stored by setSide. The port given at construction can later be replaced by setPort.
 */
package app.layout.grid;

import app.layout.NodeLayout;
import layout.hierarchic.sameLayer.Layer;
import layout.hierarchic.sameLayer.LayerGraph;
import layout.hierarchic.sameLayer.LayerList;
import layout.hierarchic.sameLayer.NodeData;
import layout.hierarchic.sameLayer.LayerPort;

/**
 * Base for dummy layer items. It reports the bend type, holds an anchor node, a layer entry and a
 * side index, and throws UnsupportedOperationException for edge, node and bend access.
 */
abstract class LayoutItem implements RouteSetter {

  final LayerGraph graph;
  app.graph.Node2 anchor;
  Layer info;
  int index;
  LayerPort context;

  LayoutItem(final LayerGraph graph, final LayerPort context) {
    this.graph = graph;
    this.context = context;
  }

  public byte getType() {
    return NodeData.BEND;
  }

  public final LayerPort getContext() {
    return context;
  }

  public final LayerGraph getGraph() {
    return graph;
  }

  public app.graph.Edge getEdge() {
    throw new UnsupportedOperationException();
  }

  public app.graph.Node2 getNode() {
    throw new UnsupportedOperationException();
  }

  /**
   * Reads the index of the layer entry. setDescriptor must have been called first, since info
   * starts null.
   */
  public int getPosition() {
    return this.info.getIndex();
  }

  public app.graph.Node2 getGroupNode() {
    return null;
  }

  public int getSide() {
    return this.index;
  }

  public void setEdge(final app.graph.Edge edge) {
    throw new UnsupportedOperationException();
  }

  public void setNode(final app.graph.Node2 node) {
    throw new UnsupportedOperationException();
  }

  public void setDescriptor(final Layer descriptor) {
    this.info = descriptor;
  }

  public void setSide(final int index) {
    this.index = index;
  }

  /**
   * getLayerList, getData, getCursor and getGroupNode return null rather than throwing.
   */
  public LayerList getLayerList() {
    return null;
  }

  public Object getData() {
    return null;
  }

  /**
   * Returns the node last passed to setBounds, or null before that.
   */
  public app.graph.Node2 getAnchor() {
    return this.anchor;
  }

  public void setBounds(final app.graph.Node2 node) {
    this.anchor = node;
  }

  public app.graph.PointCursor getCursor() {
    return null;
  }

  public app.graph.PointCursor getBendStart(final app.graph.Edge edge) {
    throw new UnsupportedOperationException();
  }

  public void setBendStart(final app.graph.PointCursor cursor) {
    throw new UnsupportedOperationException();
  }

  /**
   * Reports no values, matching getValue, which returns null for every index.
   */
  public int getValueCount() {
    return 0;
  }

  public app.geom.PathSegment getValue(final int valueIndex) {
    return null;
  }

  public app.geom.PathSegment createValue(final int i, final NodeLayout valueData) {
    throw new UnsupportedOperationException();
  }

  public void setPort(final LayerPort newPort) {
    this.context = newPort;
  }
}
