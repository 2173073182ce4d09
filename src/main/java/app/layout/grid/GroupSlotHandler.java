/*
 * Represents one slot of an owning list, holding its nodes in order and the connector edges
 * gathered for it. Each added node gets this handler as its descriptor and its position in
 * nodeList as its side, and reorderNodes and removeNode renumber those positions from 0. The slot
 * index is brought up to date through the owner whenever the owner is marked dirty, before
 * getSlotIndex returns it.
 */
package app.layout.grid;

import app.graph.ItemList;
import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.PointCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import layout.hierarchic.sameLayer.Layer;
import app.layout.model.GroupNode;

final class GroupSlotHandler implements Layer {
  /**
   * Position in the owner; may be stale until owner.refreshIndices runs.
   */
  int slotIndex;
  NodeCollection nodeList;
  byte flags;
  EdgeGroup connectorBuilder;
  private final app.layout.grid.ItemList owner;
  private Node2 parent;

  /**
   * A negative index throws IllegalStateException; otherwise the slot is removed from the owner at
   * its refreshed index.
   */
  public void run() {
    if (slotIndex < 0) {
      throw new IllegalStateException();
    }

    owner.removeAt(getSlotIndex());
  }

  public GroupSlotHandler(app.layout.grid.ItemList owner, byte flags, int slotIndex) {
    this.owner = owner;
    nodeList = new NodeCollection();
    connectorBuilder = new EdgeGroup();
    this.slotIndex = slotIndex;
    this.flags = flags;
  }

  public void addNode(Node2 node) {
    RouteSetter content = (RouteSetter) owner.context.getAssignment(node);
    content.setDescriptor(this);
    // The side is set before the add, so the first node gets 0, the second 1, and so on.
    content.setSide(nodeList.size());
    nodeList.add(node);
  }

  public int getSlotIndex() {
    if (owner.dirty) {
      owner.refreshIndices();
    }

    return slotIndex;
  }

  /**
   * Always null, and setGroup ignores its argument.
   */
  public GroupNode resolveGroup() {
    return null;
  }

  public void setGroup(GroupNode group) {}

  public NodeCollection getNodeList() {
    return nodeList;
  }

  public NodeCollection getNodes() {
    return getNodeList();
  }

  public EdgeGroup getEdges() {
    return connectorBuilder;
  }

  public Node2 getParent() {
    return parent;
  }

  public void setParent(Node2 parent) {
    this.parent = parent;
  }

  public byte getType() {
    return getFlags();
  }

  public int getIndex() {
    return getSlotIndex();
  }

  public byte getFlags() {
    return flags;
  }

  /**
   * order must hold exactly as many nodes as the slot, otherwise IllegalArgumentException; cells
   * are overwritten in place and sides renumbered from 0.
   */
  public void reorderNodes(ItemList order) {
    if (order.size() == nodeList.size()) {
      PointCursor oc = order.firstCell();
      PointCursor nc = nodeList.firstCell();
      int index = 0;
      while (oc != null) {
        Node2 node = (Node2) oc.current();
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
   * Renumbers the remaining nodes while walking, so removing B from A, B, C leaves A at side 0 and
   * C at side 1.
   */
  public void removeNode(Node2 n) {
    PointCursor c = nodeList.firstCell();
    int i = 0;
    while (c != null) {
      if (((Node2) c.current()) == n) {
        nodeList.removeCursor(c);
      } else {
        (
            (RouteSetter) owner.context.getAssignment((Node2) c.current())
        ).setSide(i++);
      }
      c = c.next();
    }
  }

  public ItemList getConnectorBuilder() {
    return connectorBuilder;
  }

  public void addConnector(Edge conn) {
    connectorBuilder.add(conn);
  }
}
