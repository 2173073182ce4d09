package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;

/**
 * Makes the nodes and edges a layout step inserts into the layered graph, together with their
 * records, and changes the ends of edges.
 */
interface ItemFactory {
  /**
   * A node of size 0 added to the layer; key is what the node stands for.
   */
  Node2 createNode(Layer layer, Object key);

  /**
   * An edge from source to target that stands for the part of the original edge at its source
   * (atSource) or at its target (atTarget).
   */
  Edge createEdge(Node2 source, Node2 target, Edge original, boolean atSource, boolean atTarget);

  /**
   * An edge between two inserted nodes that stands for the middle of the original edge.
   */
  Edge createLink(Node2 source, Node2 target, Edge original);

  /**
   * Moves the edge to the new ends; atSource and atTarget tell which end keeps its record data.
   */
  void changeEdge(Node2 source, Node2 target, Edge edge, boolean atSource, boolean atTarget);

  void setWidth(Edge edge, double width);

  void setHeight(Edge edge, double height);

  void setRank(Edge edge, int rank);
}
