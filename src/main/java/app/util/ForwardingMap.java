package app.util;

import app.graph.Group;
import app.graph.NodeMap;

/**
 * Base class of data providers that compute or translate their values. A subclass overrides the
 * getters it serves; the others answer null, 0 or false. Built with two providers, the map
 * forwards each read to the first one that holds a value for the key and each write to the first.
 */
public class ForwardingMap implements app.graph.Consumer {
  private final NodeMap primary;
  private final NodeMap fallback;

  protected ForwardingMap() {
    this(null, null);
  }

  /**
   * Reads come from primary where it holds a non-null value for the key and from fallback
   * otherwise; writes go to primary, which must then be a Group.
   */
  public ForwardingMap(NodeMap primary, NodeMap fallback) {
    this.primary = primary;
    this.fallback = fallback;
  }

  /**
   * Returns the provider that answers for the key, or null.
   */
  private NodeMap source(Object key) {
    if (primary != null && (fallback == null || primary.get(key) != null)) {
      return primary;
    }
    return fallback;
  }

  public Object get(Object key) {
    NodeMap source = source(key);
    return source == null ? null : source.get(key);
  }

  public int getInt(Object key) {
    NodeMap source = source(key);
    return source == null ? 0 : source.getInt(key);
  }

  public double getDouble(Object key) {
    NodeMap source = source(key);
    return source == null ? 0 : source.getDouble(key);
  }

  public boolean getBool(Object key) {
    NodeMap source = source(key);
    return source != null && source.getBool(key);
  }

  public void set(Object key, Object value) {
    target().set(key, value);
  }

  public void setInt(Object key, int value) {
    target().setInt(key, value);
  }

  public void setDouble(Object key, double value) {
    target().setDouble(key, value);
  }

  public void setBool(Object key, boolean value) {
    target().setBool(key, value);
  }

  private Group target() {
    if (!(primary instanceof Group)) {
      throw new UnsupportedOperationException("Read-only data provider");
    }
    return (Group)primary;
  }
}
