package app.graph;

/**
 * Walks the out-edges, the in-edges or both lists of one node. All edges means the out-edges
 * followed by the in-edges.
 * <p>
 * The cursor remembers the neighbours its current edge had when it got there. When the current
 * edge leaves the list (removed, or moved to another node by changeEdge), next() and prev()
 * continue from those neighbours, skipping edges that have left the list as well.
 */
final class AdjacencyCursor implements EdgeCursor {
  static final int OUT = 1;
  static final int IN = 2;
  static final int ALL = OUT | IN;

  private final Node2 node;
  private final int mode;
  private Edge current;
  /**
   * True when current was taken from the in-edge list.
   */
  private boolean inList;
  private Edge following;
  private Edge preceding;

  AdjacencyCursor(Node2 node, int mode) {
    this.node = node;
    this.mode = mode;
    toFirst();
  }

  public boolean ok() {
    return current != null;
  }

  public Edge edge() {
    return current;
  }

  public int size() {
    switch (mode) {
      case OUT:
        return node.outDegree;
      case IN:
        return node.inDegree;
      default:
        return node.outDegree + node.inDegree;
    }
  }

  public Object next() {
    Edge e = current;
    if (e == null) {
      return null;
    }
    Edge candidate = inList(e, inList) ? successor(e, inList) : following;
    while (candidate != null && !inList(candidate, inList)) {
      candidate = successor(candidate, inList);
    }
    if (candidate == null && !inList && (mode & IN) != 0) {
      moveTo(node.firstIn, true);
    } else {
      moveTo(candidate, inList);
    }
    return e;
  }

  public void prev() {
    Edge e = current;
    if (e == null) {
      return;
    }
    Edge candidate = inList(e, inList) ? predecessor(e, inList) : preceding;
    while (candidate != null && !inList(candidate, inList)) {
      candidate = predecessor(candidate, inList);
    }
    if (candidate == null && inList && (mode & OUT) != 0) {
      moveTo(node.lastOut, false);
    } else {
      moveTo(candidate, inList);
    }
  }

  public void toFirst() {
    if ((mode & OUT) != 0 && node.firstOut != null) {
      moveTo(node.firstOut, false);
    } else if ((mode & IN) != 0) {
      moveTo(node.firstIn, true);
    } else {
      moveTo(null, false);
    }
  }

  public void toLast() {
    if ((mode & IN) != 0 && node.lastIn != null) {
      moveTo(node.lastIn, true);
    } else if ((mode & OUT) != 0) {
      moveTo(node.lastOut, false);
    } else {
      moveTo(null, true);
    }
  }

  private void moveTo(Edge e, boolean in) {
    current = e;
    inList = in;
    if (e != null) {
      following = successor(e, in);
      preceding = predecessor(e, in);
    }
  }

  /**
   * Tells whether the edge is still in the list this cursor walks.
   */
  private boolean inList(Edge e, boolean in) {
    return e.graph != null && (in ? e.target : e.source) == node;
  }

  private static Edge successor(Edge e, boolean in) {
    return in ? e.nextIn : e.nextOut;
  }

  private static Edge predecessor(Edge e, boolean in) {
    return in ? e.prevIn : e.prevOut;
  }
}
