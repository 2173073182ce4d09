package app.util;

import java.util.Collection;
import java.util.Iterator;

import app.graph.Edge;
import app.graph.Graph;

/**
 * Holds registered edges out of a graph: after {@link #register(Collection)} the registered edges
 * are hidden, until {@link #release()} shows them again.
 */
public class LayoutScope {
  private final GraphHider hider;

  public LayoutScope(Graph graph) {
    this.hider = new GraphHider(graph);
  }

  /**
   * Hides the given edges.
   */
  public void register(Collection scopeEdges) {
    for (Iterator it = scopeEdges.iterator(); it.hasNext();) {
      hider.hide((Edge) it.next());
    }
  }

  /**
   * Shows the hidden edges again.
   */
  public void release() {
    hider.unhideAll();
  }
}
