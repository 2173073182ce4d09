package app.route.connector;

import app.geom.DoubleRect;
import java.util.HashMap;

/**
 * An area of the drawing with the values the stages stored for it.
 */
class LayoutStore {
  private final DoubleRect bounds;
  private final HashMap values = new HashMap();

  LayoutStore(DoubleRect bounds) {
    this.bounds = bounds;
  }

  DoubleRect getBounds() {
    return bounds;
  }

  void put(Object key, Object value) {
    values.put(key, value);
  }

  Object get(Object key) {
    return values.get(key);
  }

  void remove(Object key) {
    values.remove(key);
  }
}
