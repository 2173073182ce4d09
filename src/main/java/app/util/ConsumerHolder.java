package app.util;

import app.graph.Consumer;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.NodeCursor;
import app.graph.NodeMap;

/**
 * Replaces the data provider that a graph holds under a key by a writable copy, so values can be
 * changed without touching the original; {@link #dispose()} puts the original back.
 */
public class ConsumerHolder {
  private final Graph graph;

  private final Object key;

  private final NodeMap original;

  private final Consumer copy;

  /**
   * Copies the values that the provider under the key holds for the nodes and edges of the
   * graph into copy, and registers copy under the key.
   */
  public ConsumerHolder(Consumer copy, Graph graph, Object key) {
    this.graph = graph;
    this.key = key;
    this.copy = copy;
    this.original = graph.getDataProvider(key);
    if (original != null) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        copyValue(nc.node());
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        copyValue(ec.edge());
      }
    }
    graph.addDataProvider(key, copy);
  }

  private void copyValue(Object element) {
    Object value = original.get(element);
    if (value != null) {
      copy.set(element, value);
    }
  }

  /**
   * Replaces the provider under the key by a writable copy held in a new map.
   */
  public static ConsumerHolder create(Graph graph, Object key) {
    return new ConsumerHolder(Maps.createConsumer(), graph, key);
  }

  /**
   * Returns the writable copy.
   */
  public Consumer getConsumer() {
    return copy;
  }

  /**
   * Registers the original provider under the key again; without one the key is removed.
   */
  public void dispose() {
    graph.removeDataProvider(key);
    if (original != null) {
      graph.addDataProvider(key, original);
    }
  }

  public void release() {
    dispose();
  }
}
