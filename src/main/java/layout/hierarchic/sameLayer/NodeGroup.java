package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.node.GroupNode;

/**
 * An ordered group of the nodes of a layer that move together, kept by its owner under an index.
 */
interface NodeGroup {
  /**
   * Tells the owner that the group changed.
   */
  void commit();

  void addNode(Node2 node);

  void removeNode(Node2 node);

  int getIndex();

  GroupNode getOwner();

  void setOwner(GroupNode owner);

  NodeCollection getNodes();

  byte getKind();

  /**
   * Puts the nodes into the order of the list, which holds the same nodes.
   */
  void reorder(NodeCollection list);

  EdgeGroup getOutgoing();

  void addOutgoing(Edge edge);
}
