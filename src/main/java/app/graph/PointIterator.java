package app.graph;

import java.util.Iterator;

/**
 * A cursor over a sequence of elements. It points at one element at a time; ok() tells whether it
 * points at one. As an Iterator, hasNext() is ok() and next() returns the current element and
 * moves on, so a cursor can be walked both ways:
 * <pre>
 *   for (PointIterator c = list.cursor(); c.ok(); c.next()) use(c.current());
 * </pre>
 * Removing the current element from its sequence does not break the cursor: next() then moves to
 * the element that followed it.
 */
public interface PointIterator extends Iterator {
  /**
   * Tells whether the cursor points at an element.
   */
  boolean ok();

  default boolean valid() {
    return ok();
  }

  default boolean hasNext() {
    return ok();
  }

  /**
   * Returns the current element and moves to the next one.
   */
  Object next();

  default void advance() {
    next();
  }

  /**
   * Returns the element the cursor points at, or null.
   */
  Object current();

  default Object point() {
    return current();
  }

  /**
   * Returns the number of elements in the whole sequence.
   */
  int size();

  default int getCount() {
    return size();
  }

  /**
   * Moves to the first element.
   */
  void toFirst();

  default void rewind() {
    toFirst();
  }

  default void toStart() {
    toFirst();
  }

  default void reset() {
    toFirst();
  }

  /**
   * Moves to the last element.
   */
  void toLast();

  /**
   * Moves to the previous element.
   */
  void prev();
}
