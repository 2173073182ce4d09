package app.graph;

/**
 * Read side of a data provider. Keys are any objects: nodes, edges, graphs, labels and so on.
 */
public interface NodeMap {
  /**
   * Returns the value stored for the key, or null.
   */
  Object get(Object key);

  /**
   * Returns the int stored for the key, or 0.
   */
  int getInt(Object key);

  /**
   * Returns the double stored for the key, or 0.
   */
  double getDouble(Object key);

  /**
   * Returns the boolean stored for the key, or false.
   */
  boolean getBool(Object key);
}
