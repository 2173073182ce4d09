package app.util;

/**
 * Marks a {@link java.util.Comparator} or {@link Comparable} whose order serves as a sort key.
 */
public interface OrderedKey {
}
