package app.graph.layout;

import java.util.HashMap;

import app.util.ForwardingMap;

/**
 * A map that has SegmentKeys as keys and
 * just forwards to an internal HashMap.
 */
class SegmentMap extends ForwardingMap {
  private HashMap map = new HashMap();

  public SegmentMap() {
  }
  
  /**
   * Indicates if this map is capable
   * of storing data for the specified key argument.
   */
  public boolean accepts(Object key) {
    // Only SegmentKey instances are accepted. get takes any object, but put only takes a
    // SegmentKey.
    return (key instanceof SegmentKey);
  }
  
  public Object get(Object key) {
    return map.get(key);
  }
  
  public void put(SegmentKey key, Object value) {
    map.put(key, value);
  }
}
