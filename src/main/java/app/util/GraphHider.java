package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;

/**
 * Hides nodes and edges of a graph and brings them back. Hiding a node hides its edges with it.
 * Elements that are not in the graph when hidden are left alone, so hiding twice is harmless.
 * <p>
 * The operations go by the names of the sessions that use them: adding, marking, clearing or
 * collecting an element hides it; removing an edge from the session brings it back; the boolean
 * of the marking and locking operations says whether the nodes are to be visible. Ending the
 * session (unhideAll and its other names) brings back everything still hidden.
 */
public class GraphHider {
  protected final Graph graph;

  /**
   * Hidden nodes and edges, each in the order they were hidden.
   */
  private final ArrayList hiddenNodes = new ArrayList();
  private final ArrayList hiddenEdges = new ArrayList();

  /**
   * The out-edge of its source and the in-edge of its target that followed each hidden edge when
   * it was hidden.
   */
  private final HashMap followers = new HashMap();

  public GraphHider(Graph graph) {
    this.graph = graph;
  }

  // ---------------------------------------------------------------------------------------------
  // Hiding

  /**
   * Hides the node and its incident edges.
   */
  public void hide(Node2 n) {
    if (!graph.contains(n)) {
      return;
    }
    for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
      hide(ec.edge());
    }
    hiddenNodes.add(n);
    graph.hideNode(n);
  }

  public void hideNode(Node2 n) {
    hide(n);
  }

  public void addNode(Node2 n) {
    hide(n);
  }

  public void add(Node2 n) {
    hide(n);
  }

  public void mark(Node2 n) {
    hide(n);
  }

  public void clearNode(Node2 n) {
    hide(n);
  }

  /**
   * Hides the nodes of the collection.
   */
  public void hide(NodeCollection nodes) {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      hide(nc.node());
    }
  }

  public void fixGroups(NodeCollection nodes) {
    hide(nodes);
  }

  /**
   * Hides the edge.
   */
  public void hide(Edge e) {
    if (!graph.contains(e)) {
      return;
    }
    hiddenEdges.add(e);
    followers.put(e, new Edge[] {e.nextOutEdge(), e.nextInEdge()});
    graph.hideEdge(e);
  }

  public void hideEdge(Edge e) {
    hide(e);
  }

  public void addEdge(Edge e) {
    hide(e);
  }

  public void add(Edge e) {
    hide(e);
  }

  public void markEdge(Edge e) {
    hide(e);
  }

  /**
   * Hides the edges the cursor yields from its current position on.
   */
  public void hide(EdgeCursor ec) {
    for (; ec.ok(); ec.next()) {
      hide(ec.edge());
    }
  }

  public void add(EdgeCursor ec) {
    hide(ec);
  }

  public void hideEdges(EdgeGroup edges) {
    hide(edges.edges());
  }

  public void collect(EdgeGroup edges) {
    hideEdges(edges);
  }

  /**
   * Hides every node outside the collection, or with hideSelected the nodes of the collection.
   */
  public void select(NodeCollection nodes, boolean hideSelected) {
    if (hideSelected) {
      hide(nodes);
      return;
    }
    HashSet kept = new HashSet(nodes);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (!kept.contains(nc.node())) {
        hide(nc.node());
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Bringing back single elements

  /**
   * Brings back a hidden node together with its hidden edges whose other end is in the graph.
   */
  private void unhide(Node2 n) {
    if (!hiddenNodes.remove(n) || graph.contains(n)) {
      return;
    }
    graph.unhideNode(n);
    for (int i = 0; i < hiddenEdges.size(); i++) {
      Edge e = (Edge)hiddenEdges.get(i);
      if ((e.source() == n || e.target() == n) && !graph.contains(e)
          && graph.contains(e.source()) && graph.contains(e.target())) {
        graph.unhideEdge(e);
        place(e);
        hiddenEdges.remove(i--);
      }
    }
  }

  /**
   * Shows the node when visible is true and hides it otherwise.
   */
  public void setNodeMarked(Node2 n, boolean visible) {
    if (visible) {
      unhide(n);
    } else {
      hide(n);
    }
  }

  public void add(Node2 n, boolean visible) {
    setNodeMarked(n, visible);
  }

  public void lock(Node2 n, boolean visible) {
    setNodeMarked(n, visible);
  }

  /**
   * Shows the nodes of the collection when visible is true and hides them otherwise.
   */
  public void setGroupMarked(NodeCollection nodes, boolean visible) {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      setNodeMarked(nc.node(), visible);
    }
  }

  public void markAll(NodeCollection nodes, boolean visible) {
    setGroupMarked(nodes, visible);
  }

  public void lock(NodeCollection nodes, boolean visible) {
    setGroupMarked(nodes, visible);
  }

  public void unlock(NodeCollection nodes) {
    setGroupMarked(nodes, false);
  }

  /**
   * Brings back one hidden edge. Its end nodes must be in the graph.
   */
  public void unhideEdge(Edge e) {
    if (hiddenEdges.remove(e) && !graph.contains(e)) {
      graph.unhideEdge(e);
      place(e);
    }
  }

  public void remove(Edge e) {
    unhideEdge(e);
  }

  public void removeEdge(Edge e) {
    unhideEdge(e);
  }

  /**
   * Puts a brought back edge where it was among the out-edges of its source and among the
   * in-edges of its target: before the edge that followed it there when it was hidden, or, while
   * that one is hidden too, the edge that followed that one, and so on; last where none of them is
   * there now.
   */
  private void place(Edge e) {
    graph.changeEdge(e, follower(e, 0), follower(e, 1), Graph.BEFORE, Graph.BEFORE);
    followers.remove(e);
  }

  private Edge follower(Edge e, int end) {
    Edge f = ((Edge[])followers.get(e))[end];
    while (f != null && !graph.contains(f) && followers.containsKey(f)) {
      f = ((Edge[])followers.get(f))[end];
    }
    boolean there = f != null && graph.contains(f) && (end == 0 ? f.source() == e.source() : f.target() == e.target());
    return there ? f : null;
  }

  // ---------------------------------------------------------------------------------------------
  // Cursors

  /**
   * Walks the edges hidden now, in the order they were hidden.
   */
  public EdgeCursor edges() {
    return new EdgeGroup(hiddenEdges).edges();
  }

  /**
   * Walks the nodes hidden now, in the order they were hidden.
   */
  public NodeCursor nodes() {
    return new NodeCollection(hiddenNodes).nodes();
  }

  /**
   * Walks the nodes left in the graph.
   */
  public NodeCursor getNodeCursor() {
    return graph.nodes();
  }

  /**
   * Walks the edges left in the graph.
   */
  public EdgeCursor getEdgeCursor() {
    return graph.edges();
  }

  // ---------------------------------------------------------------------------------------------
  // Bringing back everything

  /**
   * Brings back everything hidden: first the nodes, then the edges, each in the order they were
   * hidden. An edge whose end node has meanwhile left the graph for good stays out. Then each edge
   * goes back where it was among the edges at its ends, the last hidden first, so that their
   * order there is the one they had before they were hidden.
   */
  public void unhideAll() {
    for (int i = 0; i < hiddenNodes.size(); i++) {
      Node2 n = (Node2)hiddenNodes.get(i);
      if (!graph.contains(n)) {
        graph.unhideNode(n);
      }
    }
    ArrayList back = new ArrayList();
    for (int i = 0; i < hiddenEdges.size(); i++) {
      Edge e = (Edge)hiddenEdges.get(i);
      if (!graph.contains(e) && graph.contains(e.source()) && graph.contains(e.target())) {
        graph.unhideEdge(e);
        back.add(e);
      }
    }
    for (int i = back.size() - 1; i >= 0; i--) {
      place((Edge)back.get(i));
    }
    hiddenNodes.clear();
    hiddenEdges.clear();
    followers.clear();
  }

  public void restore() {
    unhideAll();
  }

  public void restoreAll() {
    unhideAll();
  }

  public void release() {
    unhideAll();
  }

  public void clear() {
    unhideAll();
  }

  public void flush() {
    unhideAll();
  }

  public void finish() {
    unhideAll();
  }

  public void end() {
    unhideAll();
  }

  /**
   * Starts from the whole graph, bringing back anything still hidden.
   */
  public void begin() {
    unhideAll();
  }
}
