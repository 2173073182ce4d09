package app.layout.grid;

import layout.hierarchic.sameLayer.LayoutDataProvider;
import layout.hierarchic.sameLayer.LayoutDataStore;
import layout.hierarchic.sameLayer.NodeData;

/**
 * Layout data store backed by two maps. Lookups cast the stored object, so an entry of another type
 * throws ClassCastException.
 */
final class NodeDataView implements LayoutDataStore {
  app.graph.IntMap nodeData;
  app.graph.EdgeMap edgeData;

  public NodeDataView(final app.graph.IntMap nodeData, final app.graph.EdgeMap edgeData) {
    this.nodeData = nodeData;
    this.edgeData = edgeData;
  }

  public LayoutDataProvider edgeInfo(final app.graph.Edge e) {
    return (LayoutDataProvider) this.edgeData.get(e);
  }

  public NodeData nodeInfo(final app.graph.Node2 node) {
    return (NodeData) this.nodeData.get(node);
  }

}
