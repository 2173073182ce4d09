package layout.hierarchic.sameLayer;

/**
 * The record of a node that belongs to a {@link NodeGroup}, at an index within it.
 */
interface NodeInfo extends NodeData {
  void setGroup(NodeGroup group);

  void setIndex(int index);
}
