package app.layout.grid;

import app.layout.hierarchic.sameLayer.EdgeInfo;
import app.layout.hierarchic.sameLayer.InfoProvider;
import app.layout.hierarchic.sameLayer.NodeInfo;

/**
 * InfoProvider backed by two maps. Lookups cast the stored object, so an entry of another type
 * throws ClassCastException.
 */
final class NodeDataView implements InfoProvider {
  app.graph.IntMap nodeData;
  app.graph.EdgeMap edgeData;

  public NodeDataView(final app.graph.IntMap nodeData, final app.graph.EdgeMap edgeData) {
    this.nodeData = nodeData;
    this.edgeData = edgeData;
  }

  public EdgeInfo getEdgeInfo(final app.graph.Edge e) {
    return (EdgeInfo) this.edgeData.get(e);
  }

  public NodeInfo getNodeInfo(final app.graph.Node2 node) {
    return (NodeInfo) this.nodeData.get(node);
  }

}
