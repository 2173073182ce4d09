package app.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.graph.Graph;

/**
 * Keeps the data providers of a graph as they were at {@link #begin()}: {@link #end()} removes
 * the providers registered in between and puts back those removed or replaced.
 */
public class GraphStateGuard {
  private final Graph graph;

  private Map saved;

  public GraphStateGuard(Graph graph) {
    this.graph = graph;
  }

  /**
   * Records the registered providers.
   */
  public void begin() {
    saved = new HashMap();
    Object[] keys = graph.getDataProviderKeys();
    for (int i = 0; i < keys.length; i++) {
      saved.put(keys[i], graph.getDataProvider(keys[i]));
    }
  }

  /**
   * Brings the providers back to the state recorded by {@link #begin()}.
   */
  public void end() {
    Object[] keys = graph.getDataProviderKeys();
    for (int i = 0; i < keys.length; i++) {
      if (!saved.containsKey(keys[i])) {
        graph.removeDataProvider(keys[i]);
      }
    }
    for (Iterator it = saved.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      if (graph.getDataProvider(entry.getKey()) != entry.getValue()) {
        graph.addDataProvider(entry.getKey(), (app.graph.NodeMap) entry.getValue());
      }
    }
    saved = null;
  }
}
