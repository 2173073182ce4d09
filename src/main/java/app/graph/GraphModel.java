package app.graph;

import java.util.Iterator;

/**
 * Read-only view of a graph whose nodes and edges are plain objects. The data providers are looked
 * up by key like those of a {@link Graph}.
 */
public interface GraphModel {
  /**
   * Iterates over the node objects.
   */
  Iterator nodeObjects();

  /**
   * Iterates over the edge objects.
   */
  Iterator edgeObjects();

  /**
   * Returns the source node object of the given edge object.
   */
  Object getSource(Object edge);

  /**
   * Returns the target node object of the given edge object.
   */
  Object getTarget(Object edge);

  /**
   * Returns the provider registered under the key, or null.
   */
  NodeMap getDataProvider(Object key);

  /**
   * Returns the keys of all registered providers, in registration order.
   */
  Object[] getDataProviderKeys();
}
