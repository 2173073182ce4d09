package app.graph;

/**
 * A directed edge of a {@link Graph}. Edges are created by the graph. An edge sits in the
 * out-edge list of its source and in the in-edge list of its target; nextOutEdge() and
 * nextInEdge() walk those lists.
 * <p>
 * Equality is identity. A removed edge keeps its end nodes, answers null to getGraph() and can be
 * put back with {@link Graph#reInsertEdge(Edge)}.
 */
public class Edge {
  /**
   * The graph the edge is in, or null while it is removed.
   */
  Graph graph;
  /**
   * The graph that created the edge. Maps of that graph store the edge's values under slot.
   */
  final Graph home;
  final int slot;
  int index;

  Node2 source;
  Node2 target;

  Edge prevEdge;
  Edge nextEdge;
  Edge prevOut;
  Edge nextOut;
  Edge prevIn;
  Edge nextIn;

  Edge(Graph home, int slot, Node2 source, Node2 target) {
    this.home = home;
    this.slot = slot;
    this.source = source;
    this.target = target;
  }

  public Node2 source() {
    return source;
  }

  public Node2 getSource() {
    return source();
  }

  public Node2 getSourceNode() {
    return source();
  }

  public Node2 target() {
    return target;
  }

  public Node2 getTarget() {
    return target();
  }

  public Node2 getTargetNode() {
    return target();
  }

  /**
   * Returns the end node that is not the given one: the target for the source and the source
   * otherwise.
   */
  public Node2 opposite(Node2 node) {
    return node == source ? target : source;
  }

  public Node2 getOpposite(Node2 node) {
    return opposite(node);
  }

  public Node2 otherEnd(Node2 node) {
    return opposite(node);
  }

  public Node2 getNodeAt(Node2 node) {
    return opposite(node);
  }

  /**
   * Returns the position of the edge in its graph's edge sequence, 0 to edgeCount() - 1.
   * Removing an edge closes the gap.
   */
  public int index() {
    if (graph != null) {
      graph.updateEdgeIndices();
    }
    return index;
  }

  public int getIndex() {
    return index();
  }

  /**
   * Returns the graph the edge is in, or null if it has been removed.
   */
  public Graph getGraph() {
    return graph;
  }

  public Graph getOwner() {
    return getGraph();
  }

  public Graph owner() {
    return getGraph();
  }

  public Graph getLayout() {
    return getGraph();
  }

  public Graph getGroup() {
    return getGraph();
  }

  public boolean isSelfLoop() {
    return source == target;
  }

  public boolean isLoop() {
    return isSelfLoop();
  }

  /**
   * Tells whether the edge has been removed or hidden from its graph.
   */
  public boolean isHidden() {
    return graph == null;
  }

  /**
   * Returns the out-edge of the source that follows this one, or null.
   */
  public Edge nextOutEdge() {
    return nextOut;
  }

  public Edge nextEdge() {
    return nextOutEdge();
  }

  public Edge nextOut() {
    return nextOutEdge();
  }

  public Edge nextInSource() {
    return nextOutEdge();
  }

  public Edge getNextEdge() {
    return nextOutEdge();
  }

  /**
   * Returns the out-edge of the source that precedes this one, or null.
   */
  public Edge prevOutEdge() {
    return prevOut;
  }

  public Edge getPreviousEdge() {
    return prevOutEdge();
  }

  /**
   * Returns the in-edge of the target that follows this one, or null.
   */
  public Edge nextInEdge() {
    return nextIn;
  }
}
