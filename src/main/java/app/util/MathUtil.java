package app.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.graph.NodeMap;

/**
 * Static comparison and sorting helpers. Every sort is stable: elements that compare equal keep
 * their order.
 */
public final class MathUtil {
  private MathUtil() {
  }

  /**
   * Returns -1, 0 or 1 as a is less than, equal to or greater than b.
   */
  public static int compare(int a, int b) {
    return a < b ? -1 : (a == b ? 0 : 1);
  }

  public static int compareInts(int a, int b) {
    return compare(a, b);
  }

  public static int n(int a, int b) {
    return compare(a, b);
  }

  /**
   * Returns -1, 0 or 1 as a is less than, equal to or greater than b; 0.0 and -0.0 are equal,
   * and NaN is greater than every other value and equal to itself.
   */
  public static int compare(double a, double b) {
    if (a < b) {
      return -1;
    }
    if (a > b) {
      return 1;
    }
    if (a == b) {
      return 0;
    }
    return Double.compare(a, b);
  }

  public static int compare(float a, float b) {
    return compare((double) a, (double) b);
  }

  public static void sort(Object[] items, Comparator order) {
    Arrays.sort(items, order);
  }

  /**
   * Sorts the elements from index from (inclusive) to index to (exclusive).
   */
  public static void sort(Object[] items, int from, int to, Comparator order) {
    Arrays.sort(items, from, to, order);
  }

  public static void sort(List items, Comparator order) {
    Object[] sorted = items.toArray();
    Arrays.sort(sorted, order);
    for (int i = 0; i < sorted.length; i++) {
      items.set(i, sorted[i]);
    }
  }

  /**
   * Returns an order by the values that the map holds for the compared objects. Values that
   * are {@link Comparable} are compared with each other; otherwise the double values are
   * compared.
   */
  public static Comparator comparator(final NodeMap values) {
    return new Comparator() {
      public int compare(Object a, Object b) {
        Object va = values.get(a);
        Object vb = values.get(b);
        if (va instanceof Comparable && vb instanceof Comparable) {
          return ((Comparable) va).compareTo(vb);
        }
        return MathUtil.compare(values.getDouble(a), values.getDouble(b));
      }
    };
  }

  public static Comparator comparatorOf(NodeMap values) {
    return comparator(values);
  }

  /**
   * Returns an order by the int values that the map holds for the compared objects.
   */
  public static Comparator keysOf(final NodeMap keys) {
    return new Comparator() {
      public int compare(Object a, Object b) {
        return MathUtil.compare(keys.getInt(a), keys.getInt(b));
      }
    };
  }

  /**
   * Sorts the items by the given key order, as returned by {@link #keysOf(NodeMap)}.
   */
  public static void sortByKeys(Object[] items, Comparator keyOrder) {
    sort(items, keyOrder);
  }

  /**
   * Returns a read view of the int values of the map: get gives them as Integer objects,
   * getDouble as doubles and getBool is true for values other than 0.
   */
  public static NodeMap valuesOf(final NodeMap values) {
    return new NodeMap() {
      public Object get(Object key) {
        return Integer.valueOf(values.getInt(key));
      }

      public int getInt(Object key) {
        return values.getInt(key);
      }

      public double getDouble(Object key) {
        return values.getInt(key);
      }

      public boolean getBool(Object key) {
        return values.getInt(key) != 0;
      }
    };
  }
}
