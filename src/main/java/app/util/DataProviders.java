package app.util;

import app.graph.NodeMap;

/**
 * Creates data providers that give the same value for every key.
 */
public final class DataProviders {
  private DataProviders() {
  }

  /**
   * Returns a provider that answers the value for every key. The int, double and boolean getters
   * read it as a Number or Boolean and answer 0 or false for other values.
   */
  public static NodeMap constant(final Object value) {
    return new ForwardingMap() {
      public Object get(Object key) {
        return value;
      }

      public int getInt(Object key) {
        return value instanceof Number ? ((Number)value).intValue() : 0;
      }

      public double getDouble(Object key) {
        return value instanceof Number ? ((Number)value).doubleValue() : 0;
      }

      public boolean getBool(Object key) {
        return value instanceof Boolean && ((Boolean)value).booleanValue();
      }
    };
  }

  public static NodeMap of(Object value) {
    return constant(value);
  }

  public static NodeMap get(Object value) {
    return constant(value);
  }

  public static NodeMap nodeValues(Object value) {
    return constant(value);
  }
}
