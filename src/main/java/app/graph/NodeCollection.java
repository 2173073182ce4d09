package app.graph;

import java.util.Collection;

/**
 * A list of nodes.
 */
public class NodeCollection extends ItemList {
  public NodeCollection() {
  }

  /**
   * Creates a list holding the one node.
   */
  public NodeCollection(Node2 n) {
    add(n);
  }

  /**
   * Creates a list holding the nodes the cursor yields from its current position on.
   */
  public NodeCollection(NodeCursor cursor) {
    super(cursor);
  }

  public NodeCollection(Collection c) {
    super(c);
  }

  public NodeCollection(Node2[] nodes) {
    for (int i = 0; i < nodes.length; i++) {
      add(nodes[i]);
    }
  }

  public void addNode(Node2 n) {
    add(n);
  }

  public NodeCursor cursor() {
    return new CellCursor.Nodes(this);
  }

  public NodeCursor iterator() {
    return cursor();
  }

  public NodeCursor nodes() {
    return cursor();
  }

  public NodeCursor nodeCursor() {
    return cursor();
  }

  public NodeCursor getCursor() {
    return cursor();
  }

  /**
   * Returns the first node, or null for an empty list.
   */
  public Node2 first() {
    return (Node2)super.first();
  }

  public Node2 firstNode() {
    return first();
  }

  public Node2 getFirst() {
    return firstNode();
  }

  public Node2 getAny() {
    return firstNode();
  }

  public Node2 getRepresentative() {
    return firstNode();
  }

  /**
   * Returns the last node, or null for an empty list.
   */
  public Node2 last() {
    return (Node2)super.last();
  }

  public Node2 lastNode() {
    return last();
  }

  public Node2 getLast() {
    return lastNode();
  }

  /**
   * Removes and returns the first node.
   */
  public Node2 popNode() {
    return (Node2)popFirst();
  }

  public Node2 pop() {
    return popNode();
  }

  public Node2 pollFirst() {
    return popNode();
  }

  public Node2 removeFirst() {
    return popNode();
  }

  /**
   * Returns the nodes in list order.
   */
  public Node2[] toNodeArray() {
    Node2[] result = new Node2[size()];
    int i = 0;
    for (PointCursor c = head; c != null; c = c.next) {
      result[i++] = (Node2)c.value;
    }
    return result;
  }

  public Node2[] toArray() {
    return toNodeArray();
  }

  public void clearNodes() {
    clear();
  }
}
