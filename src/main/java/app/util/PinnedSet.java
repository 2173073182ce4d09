package app.util;

import java.util.HashSet;
import java.util.Set;

import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;

/**
 * The nodes of a graph that are pinned.
 */
public class PinnedSet {
  /** the graph whose nodes the set holds */
  private final Graph graph;

  private final Set pinned = new HashSet();

  /**
   * Creates an empty set for nodes of the graph.
   */
  public PinnedSet(Graph graph) {
    this.graph = graph;
  }

  /**
   * Pins or unpins the node.
   */
  public void set(Node2 node, boolean pin) {
    if (pin) {
      pinned.add(node);
    } else {
      pinned.remove(node);
    }
  }

  /**
   * Pins every node of the collection.
   */
  public void setAll(NodeCollection nodes) {
    for (NodeCursor nc = nodes.cursor(); nc.ok(); nc.next()) {
      pinned.add(nc.node());
    }
  }

  public void clear(Node2 node) {
    set(node, false);
  }

  public boolean contains(Node2 node) {
    return pinned.contains(node);
  }
}
