package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;

/**
 * The layout data a layered layout keeps per node and per edge while it runs; the steps of the
 * layout read it through this interface.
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
}
