package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.graph.Graph;
import app.graph.NodeMap;

/**
 * Puts data providers into a graph in place of the ones registered there, and puts the original
 * ones back on {@link #restore()}.
 */
public class DataMapper {
  private final Graph graph;

  /** keys in the order they were first registered */
  private final ArrayList keys = new ArrayList();

  /** key to the provider the graph held before the first register, possibly null */
  private final Map originals = new HashMap();

  public DataMapper(Graph graph) {
    this.graph = graph;
  }

  /**
   * Registers the provider under the key. The provider found there before the first register
   * of that key is kept for {@link #restore()}.
   */
  public void register(Object key, NodeMap provider) {
    if (!originals.containsKey(key)) {
      originals.put(key, graph.getDataProvider(key));
      keys.add(key);
    }
    graph.addDataProvider(key, provider);
  }

  /**
   * Gives every registered key its original provider again, and removes the keys that had none.
   */
  public void restore() {
    for (int i = keys.size() - 1; i >= 0; i--) {
      Object key = keys.get(i);
      NodeMap original = (NodeMap) originals.get(key);
      graph.removeDataProvider(key);
      if (original != null) {
        graph.addDataProvider(key, original);
      }
    }
    keys.clear();
    originals.clear();
  }
}
