package app.graph.layout;

/**
 * Boolean test on a pair of objects.
 */
abstract class PairComparator {
  /**
   * Subclasses define the test. Nothing here requires it to be symmetric in its arguments.
   */
  public abstract boolean compare(Object comp1, Object comp2);
}
