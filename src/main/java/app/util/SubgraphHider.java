package app.util;

import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;

/**
 * Hides parts of a graph for a while. With a partition map it shows one part at a time: selecting
 * a part brings back what was hidden before and then hides every node whose partition value is
 * not the part's (edges between parts go with them). Without one it hides a given set of nodes, or
 * nodes and, on {@link #prepare()}, a set of edges.
 */
public class SubgraphHider extends GraphHider {
  private final NodeMap partition;
  private EdgeGroup pendingEdges;

  public SubgraphHider(Graph graph) {
    this(graph, null);
  }

  /**
   * The partition map gives each node the id of its part, compared with equals.
   */
  public SubgraphHider(Graph graph, NodeMap partition) {
    super(graph);
    this.partition = partition;
  }

  /**
   * Shows only the nodes whose partition value equals the id, and the edges among them.
   */
  public void select(Object id) {
    unhideAll();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node2 n = nc.node();
      Object value = partition.get(n);
      if (id == null ? value != null : !id.equals(value)) {
        hide(n);
      }
    }
  }

  public void setComponent(Object id) {
    select(id);
  }

  public void show(Object id) {
    select(id);
  }

  public void apply(Object id) {
    select(id);
  }

  /**
   * Brings back the nodes hidden when the part was selected.
   */
  public void revert(Object id) {
    unhideAll();
  }

  public void init() {
    begin();
  }

  public void cleanup() {
    unhideAll();
  }

  /**
   * Hides the given nodes.
   */
  public void setMembers(NodeCollection nodes) {
    hide(nodes);
  }

  /**
   * Records edges for {@link #prepare()} to hide.
   */
  public void setEdges(EdgeGroup edges) {
    pendingEdges = edges;
  }

  /**
   * Hides the edges recorded by setEdges.
   */
  public void prepare() {
    if (pendingEdges != null) {
      hideEdges(pendingEdges);
      pendingEdges = null;
    }
  }
}
