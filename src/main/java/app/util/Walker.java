package app.util;

import java.util.ArrayList;

import app.graph.Graph;
import app.graph.NodeCursor;
import app.graph.NodeMap;

/**
 * Walks down a hierarchy of nodes: {@link #enter(Object)} narrows the graph to the nodes whose
 * parent is the entered node, hiding all other nodes with their edges, and {@link #leave()}
 * shows again what the matching enter hid. Enter and leave nest.
 */
public class Walker {
  private final Graph graph;

  private final NodeMap parents;

  /** one hider per entered level, innermost last */
  private final ArrayList levels = new ArrayList();

  /**
   * The map gives the parent of each node, null for top-level nodes.
   */
  public Walker(Graph graph, NodeMap parents) {
    this.graph = graph;
    this.parents = parents;
  }

  public void enter(Object parent) {
    GraphHider level = new GraphHider(graph);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (parents.get(nc.node()) != parent) {
        level.hide(nc.node());
      }
    }
    levels.add(level);
  }

  /**
   * Shows the nodes hidden by the last enter; does nothing when no level is entered.
   */
  public void leave() {
    if (!levels.isEmpty()) {
      ((GraphHider) levels.remove(levels.size() - 1)).unhideAll();
    }
  }
}
