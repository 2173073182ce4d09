package layout.hierarchic.sameLayer;

import app.layout.node.GroupNode;

/**
 * Decides whether the flags of the edges at a group node are applied.
 */
abstract class FlagPolicy {
  private GroupNode groupNode;

  FlagPolicy(GroupNode groupNode) {
    this.groupNode = groupNode;
  }

  void setGroupNode(GroupNode groupNode) {
    this.groupNode = groupNode;
  }

  GroupNode getGroupNode() {
    return groupNode;
  }

  abstract boolean isEnabled();
}
