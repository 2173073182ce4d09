package app.util;

import java.util.ArrayList;

import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;

/**
 * Narrows a graph to the nodes with one index value: after {@link #put(Integer)} only the nodes
 * whose index is that value are in the graph, the others are hidden with their edges.
 * {@link #close()} brings every hidden node back.
 */
public class ScopedIndex {
  private final NodeMap index;

  private final GraphHider hider;

  /** every node of the graph when the scope was created */
  private final ArrayList nodes = new ArrayList();

  public ScopedIndex(Graph graph, NodeMap index) {
    this.index = index;
    this.hider = new GraphHider(graph);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      nodes.add(nc.node());
    }
  }

  /**
   * Shows the nodes with the given index value and hides the others.
   */
  public void put(Integer value) {
    hider.unhideAll();
    for (int i = 0; i < nodes.size(); i++) {
      Node2 node = (Node2) nodes.get(i);
      if (index.getInt(node) != value.intValue()) {
        hider.hide(node);
      }
    }
  }

  public void close() {
    hider.unhideAll();
  }
}
