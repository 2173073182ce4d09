package app.graph;

import java.util.HashMap;

/**
 * The node and edge maps a {@link Graph} hands out. Values of the graph's own elements are kept in
 * an array under the element's slot, which stays the same while the element is removed, hidden or
 * reinserted. Any other key goes to a hash map.
 * <p>
 * Ints, doubles and booleans are stored boxed, so get() returns them as objects, and an unset key
 * reads as null, 0 or false.
 */
abstract class SlotMap implements Consumer {
  private static final Object[] EMPTY = new Object[0];

  final Graph graph;
  private Object[] values = EMPTY;
  private HashMap others;

  SlotMap(Graph graph) {
    this.graph = graph;
  }

  /**
   * Returns the array position of the key, or -1 for a key the graph did not create as this
   * map's element type.
   */
  abstract int slotOf(Object key);

  public Object get(Object key) {
    int slot = slotOf(key);
    if (slot >= 0) {
      return slot < values.length ? values[slot] : null;
    }
    return others == null ? null : others.get(key);
  }

  public int getInt(Object key) {
    Object value = get(key);
    return value == null ? 0 : ((Number)value).intValue();
  }

  public double getDouble(Object key) {
    Object value = get(key);
    return value == null ? 0 : ((Number)value).doubleValue();
  }

  public boolean getBool(Object key) {
    Object value = get(key);
    return value != null && ((Boolean)value).booleanValue();
  }

  public void set(Object key, Object value) {
    int slot = slotOf(key);
    if (slot >= 0) {
      if (slot >= values.length) {
        if (value == null) {
          return;
        }
        Object[] grown = new Object[Math.max(slot + 1, Math.max(16, values.length * 2))];
        System.arraycopy(values, 0, grown, 0, values.length);
        values = grown;
      }
      values[slot] = value;
    } else {
      if (others == null) {
        others = new HashMap();
      }
      others.put(key, value);
    }
  }

  public void setInt(Object key, int value) {
    set(key, (Object)Integer.valueOf(value));
  }

  public void setDouble(Object key, double value) {
    set(key, (Object)Double.valueOf(value));
  }

  public void setBool(Object key, boolean value) {
    set(key, (Object)Boolean.valueOf(value));
  }

  /**
   * Drops all values.
   */
  void clear() {
    values = EMPTY;
    others = null;
  }

  /**
   * A map keyed by the nodes of the graph.
   */
  static final class Nodes extends SlotMap implements IntMap {
    Nodes(Graph graph) {
      super(graph);
    }

    int slotOf(Object key) {
      if (key instanceof Node2 && ((Node2)key).home == graph) {
        return ((Node2)key).slot;
      }
      return -1;
    }
  }

  /**
   * A map keyed by the edges of the graph.
   */
  static final class Edges extends SlotMap implements EdgeMap {
    Edges(Graph graph) {
      super(graph);
    }

    int slotOf(Object key) {
      if (key instanceof Edge && ((Edge)key).home == graph) {
        return ((Edge)key).slot;
      }
      return -1;
    }
  }
}
