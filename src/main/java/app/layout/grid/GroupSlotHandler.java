package app.layout.grid;

import app.base.CellList;
import app.base.Edge;
import app.base.EdgeList;
import app.base.ListCell;
import app.base.Node;
import app.base.NodeList;
import app.layout.hierarchic.sameLayer.LayerSlot;
import app.layout.model.GroupNode;

final class GroupSlotHandler implements LayerSlot {
  int slotIndex;
  NodeList nodeList;
  byte flags;
  EdgeList connectorBuilder;
  private final ItemList owner;

  /**
   * Rejects a negative index before handing this slot to the owner.
   */
  public void run() {
    if (slotIndex < 0) {
      throw new IllegalStateException();
    }

    owner.applySlot(getSlotIndex());
  }

  public GroupSlotHandler(ItemList owner, byte flags, int slotIndex) {
    this.owner = owner;
    nodeList = new NodeList();
    connectorBuilder = new EdgeList();
    this.slotIndex = slotIndex;
    this.flags = flags;
  }

  /**
   * A node's side is its position in nodeList, so it is read from the size before the node is
   * appended.
   */
  public void addNode(Node node) {
    RouteSetter content = (RouteSetter) owner.context.getAssignment(node);
    content.setDescriptor(this);
    content.setSide(nodeList.size());
    nodeList.add(node);
  }

  /**
   * Stale owner indices are refreshed first, so this call may return a value other than the stored
   * slotIndex.
   */
  public int getSlotIndex() {
    if (owner.dirty) {
      owner.refreshIndices();
    }

    return slotIndex;
  }

  public GroupNode resolveGroup() {
    return null;
  }

  public void setGroup(GroupNode group) {}

  public NodeList getNodeList() {
    return nodeList;
  }

  public byte getFlags() {
    return flags;
  }

  /**
   * Overwrites the nodes in place and renumbers the sides 0..n-1 in the new order. A list of a
   * different length is rejected before anything is changed.
   */
  public void reorderNodes(CellList order) {
    if (order.size() == nodeList.size()) {
      ListCell oc = order.cursor();
      ListCell nc = nodeList.cursor();
      int index = 0;
      while (oc != null) {
        Node node = (Node) oc.current();
        nc.set(node);
        RouteSetter content = (RouteSetter) owner.context.getAssignment(node);
        content.setSide(index++);
        oc = oc.next();
        nc = nc.next();
      }
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Removes n and renumbers the remaining sides so they stay consecutive. For example, removing B
   * from A,B,C leaves A=0 and C=1.
   */
  public void removeNode(Node n) {
    ListCell c = nodeList.cursor();
    int i = 0;
    while (c != null) {
      if (((Node) c.current()) == n) {
        nodeList.removeCursor(c);
      } else {
        (
            (RouteSetter) owner.context.getAssignment((Node) c.current())
        ).setSide(i++);
      }
      c = c.next();
    }
  }

  public CellList getConnectorBuilder() {
    return connectorBuilder;
  }

  public void addConnector(Edge conn) {
    connectorBuilder.add(conn);
  }
}
