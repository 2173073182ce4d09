package app.algo;

/**
 * Decides which objects (nodes, edges and so on) an algorithm takes into account.
 */
public interface Filter {
  /**
   * Tells whether the object is taken into account.
   */
  boolean accepts(Object o);
}
