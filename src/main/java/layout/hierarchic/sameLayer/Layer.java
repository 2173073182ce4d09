package layout.hierarchic.sameLayer;

import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCollection;

/**
 * One layer of a {@link LayerList}: its nodes in order from left to right.
 */
public interface Layer {

  /**
   * Layer type of a layer that holds ordinary nodes.
   */
  byte NORMAL = 0;

  /**
   * Returns the nodes of the layer, from left to right. Reordering this collection reorders the
   * layer.
   */
  NodeCollection getNodes();

  /**
   * The type the layer was inserted with.
   */
  byte getType();

  /**
   * Returns the index of the layer in its list.
   */
  int getIndex();

  /**
   * Appends the node at the right end of the layer.
   */
  void addNode(Node2 node);

  /**
   * Same as {@link #getNodes()}.
   */
  default NodeCollection getData() {
    return getNodes();
  }

  /**
   * The edges that run within the layer.
   */
  EdgeGroup getEdges();

  /**
   * The group node whose content the layer belongs to, null at the top level.
   */
  Node2 getParent();

  void setParent(Node2 parent);
}
