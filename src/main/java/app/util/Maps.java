package app.util;

import java.util.HashMap;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * Creates maps that no graph owns. The hashed ones take any key. The array-backed ones take nodes
 * or edges and store the value at the element's index, so the array must be at least as long as
 * the node or edge count.
 */
public final class Maps {
  private Maps() {
  }

  /**
   * Creates a hashed map that stores objects, ints, doubles and booleans under any key.
   */
  public static IntMap createIntMap() {
    return new HashedMap();
  }

  public static IntMap newIntMap() {
    return createIntMap();
  }

  public static IntMap createNodeMap() {
    return createIntMap();
  }

  public static IntMap createMap() {
    return createIntMap();
  }

  public static IntMap create() {
    return createIntMap();
  }

  public static IntMap createDataMap() {
    return createIntMap();
  }

  public static IntMap createDataProvider() {
    return createIntMap();
  }

  /**
   * Creates a hashed map for edge keys.
   */
  public static EdgeMap createEdgeMap() {
    return new HashedMap();
  }

  public static EdgeMap newEdgeMap() {
    return createEdgeMap();
  }

  public static EdgeMap createDoubleMap() {
    return createEdgeMap();
  }

  public static Consumer newConsumer() {
    return new HashedMap();
  }

  public static Consumer createConsumer() {
    return newConsumer();
  }

  /**
   * Creates a map of ints stored in the array at each key's index.
   */
  public static IntMap createIntMap(int[] values) {
    return new ArrayMap(values, null, null);
  }

  public static IntMap create(int[] values) {
    return createIntMap(values);
  }

  public static IntMap newIntMap(int[] values) {
    return createIntMap(values);
  }

  /**
   * Creates a map of doubles stored in the array at each key's index.
   */
  public static IntMap createIntMap(double[] values) {
    return new ArrayMap(null, values, null);
  }

  /**
   * Creates a map of booleans stored in the array at each key's index.
   */
  public static IntMap create(boolean[] values) {
    return new ArrayMap(null, null, values);
  }

  public static IntMap fromArray(boolean[] values) {
    return create(values);
  }

  /**
   * Returns a provider whose getBool answers the opposite of the given provider's.
   */
  public static NodeMap invert(final NodeMap map) {
    return new ForwardingMap() {
      public boolean getBool(Object key) {
        return !map.getBool(key);
      }
    };
  }

  /**
   * Returns a read-only provider that answers what the map holds.
   */
  public static NodeMap toData(EdgeMap map) {
    return new ForwardingMap(map, null) {
      public void set(Object key, Object value) {
        throw new UnsupportedOperationException("Read-only data provider");
      }
    };
  }

  /**
   * A hashed map for any key. Ints, doubles and booleans are stored boxed.
   */
  static final class HashedMap implements IntMap, EdgeMap {
    private final HashMap values = new HashMap();

    public Object get(Object key) {
      return values.get(key);
    }

    public int getInt(Object key) {
      Object value = values.get(key);
      return value == null ? 0 : ((Number)value).intValue();
    }

    public double getDouble(Object key) {
      Object value = values.get(key);
      return value == null ? 0 : ((Number)value).doubleValue();
    }

    public boolean getBool(Object key) {
      Object value = values.get(key);
      return value != null && ((Boolean)value).booleanValue();
    }

    public void set(Object key, Object value) {
      values.put(key, value);
    }

    public void setInt(Object key, int value) {
      values.put(key, Integer.valueOf(value));
    }

    public void setDouble(Object key, double value) {
      values.put(key, Double.valueOf(value));
    }

    public void setBool(Object key, boolean value) {
      values.put(key, Boolean.valueOf(value));
    }
  }

  /**
   * A map over one primitive array, indexed by the index of the node or edge key. Exactly one of
   * the arrays is set.
   */
  static final class ArrayMap implements IntMap, EdgeMap {
    private final int[] ints;
    private final double[] doubles;
    private final boolean[] bools;

    ArrayMap(int[] ints, double[] doubles, boolean[] bools) {
      this.ints = ints;
      this.doubles = doubles;
      this.bools = bools;
    }

    private static int indexOf(Object key) {
      if (key instanceof Node2) {
        return ((Node2)key).index();
      }
      return ((Edge)key).index();
    }

    public Object get(Object key) {
      int i = indexOf(key);
      if (ints != null) {
        return Integer.valueOf(ints[i]);
      }
      if (doubles != null) {
        return Double.valueOf(doubles[i]);
      }
      return Boolean.valueOf(bools[i]);
    }

    public int getInt(Object key) {
      int i = indexOf(key);
      return ints != null ? ints[i] : (int)doubles[i];
    }

    public double getDouble(Object key) {
      int i = indexOf(key);
      return doubles != null ? doubles[i] : ints[i];
    }

    public boolean getBool(Object key) {
      return bools[indexOf(key)];
    }

    public void set(Object key, Object value) {
      if (ints != null) {
        setInt(key, ((Number)value).intValue());
      } else if (doubles != null) {
        setDouble(key, ((Number)value).doubleValue());
      } else {
        setBool(key, ((Boolean)value).booleanValue());
      }
    }

    public void setInt(Object key, int value) {
      int i = indexOf(key);
      if (ints != null) {
        ints[i] = value;
      } else {
        doubles[i] = value;
      }
    }

    public void setDouble(Object key, double value) {
      doubles[indexOf(key)] = value;
    }

    public void setBool(Object key, boolean value) {
      bools[indexOf(key)] = value;
    }
  }
}
