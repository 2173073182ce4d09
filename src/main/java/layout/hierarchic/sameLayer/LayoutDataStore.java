package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;

/**
 * The layout data a layered layout keeps per node and per edge while it runs; the steps of the
 * layout read it through this interface. The other getters are the names the steps use for the
 * same two lookups.
 */
public interface LayoutDataStore {

  /**
   * Returns the record of the node, or null if it has none.
   */
  NodeData nodeInfo(Node2 node);

  /**
   * Returns the record of the edge, or null if it has none.
   */
  LayoutDataProvider edgeInfo(Edge edge);

  default NodeData getNodeData(Node2 node) {
    return nodeInfo(node);
  }

  default NodeData getNodeInfo(Node2 node) {
    return nodeInfo(node);
  }

  default NodeData getData(Node2 node) {
    return nodeInfo(node);
  }

  default NodeData get(Node2 node) {
    return nodeInfo(node);
  }

  default LayoutDataProvider getEdgeData(Edge edge) {
    return edgeInfo(edge);
  }

  default LayoutDataProvider getData(Edge edge) {
    return edgeInfo(edge);
  }

  default LayoutDataProvider get(Edge edge) {
    return edgeInfo(edge);
  }

  default LayoutDataProvider getLayoutData(Edge edge) {
    return edgeInfo(edge);
  }

  default LayoutDataProvider forEdge(Edge edge) {
    return edgeInfo(edge);
  }
}
