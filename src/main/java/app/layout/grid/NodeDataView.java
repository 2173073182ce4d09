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

  /**
   * Null for a node whose entry is not a node record of a layered layout, as the entries of the
   * rows of the partial layouter are not.
   */
  public NodeData nodeInfo(final app.graph.Node2 node) {
    Object record = this.nodeData.get(node);
    return record instanceof NodeData ? (NodeData) record : null;
  }

  /**
   * The entry of the node as the settings of its place in a row.
   */
  RouteSetter getAssignment(final app.graph.Node2 node) {
    return (RouteSetter) this.nodeData.get(node);
  }

}
