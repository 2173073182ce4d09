package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;

/**
 * Narrows a graph to registered edges: after {@link #register(Collection)} the edges of the graph
 * that are not registered are hidden, until {@link #release()} shows them again.
 */
public class LayoutScope {
  private final Graph graph;

  private final GraphHider hider;

  private final Set edges = new HashSet();

  public LayoutScope(Graph graph) {
    this.graph = graph;
    this.hider = new GraphHider(graph);
  }

  /**
   * Adds the edges to the scope and hides every edge outside it.
   */
  public void register(Collection scopeEdges) {
    edges.addAll(scopeEdges);
    hider.unhideAll();
    ArrayList outside = new ArrayList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (!edges.contains(ec.edge())) {
        outside.add(ec.edge());
      }
    }
    for (int i = 0; i < outside.size(); i++) {
      hider.hide((Edge) outside.get(i));
    }
  }

  /**
   * Shows the hidden edges again and empties the scope.
   */
  public void release() {
    hider.unhideAll();
    edges.clear();
  }
}
