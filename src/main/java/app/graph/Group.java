package app.graph;

/**
 * Write side of a data provider. Each operation goes by several names. For each value type the
 * main names forward to one another in a ring, so an implementation overrides any one of them and
 * the others reach it:
 * <ul>
 * <li>Object: set, put, accept</li>
 * <li>int: setInt, put, set</li>
 * <li>double: setDouble, put, set</li>
 * <li>boolean: setBool, put, set, setFlag</li>
 * </ul>
 * The remaining names forward into the ring of their type.
 */
public interface Group {
  default void set(Object key, Object value) {
    put(key, value);
  }

  default void put(Object key, Object value) {
    accept(key, value);
  }

  default void accept(Object key, Object value) {
    set(key, value);
  }

  default void setConstraint(Object key, Object value) {
    set(key, value);
  }

  default void apply(Object key, Object value) {
    set(key, value);
  }

  default void setInt(Object key, int value) {
    put(key, value);
  }

  default void put(Object key, int value) {
    set(key, value);
  }

  default void set(Object key, int value) {
    setInt(key, value);
  }

  default void putInt(Object key, int value) {
    setInt(key, value);
  }

  default void setDouble(Object key, double value) {
    put(key, value);
  }

  default void put(Object key, double value) {
    set(key, value);
  }

  default void set(Object key, double value) {
    setDouble(key, value);
  }

  default void putDouble(Object key, double value) {
    setDouble(key, value);
  }

  default void setBool(Object key, boolean value) {
    put(key, value);
  }

  default void put(Object key, boolean value) {
    set(key, value);
  }

  default void set(Object key, boolean value) {
    setFlag(key, value);
  }

  default void setFlag(Object key, boolean value) {
    setBool(key, value);
  }

  default void putBool(Object key, boolean value) {
    setBool(key, value);
  }

  default void setValue(Object key, boolean value) {
    setBool(key, value);
  }

  default void setReversed(Object key, boolean value) {
    setBool(key, value);
  }
}
