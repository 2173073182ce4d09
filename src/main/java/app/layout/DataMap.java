package app.layout;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a hash map that is read through {@link #mapOf(DataMap)}.
 */
class DataMap
{
  private final Map map = new HashMap();

  DataMap() {
  }

  /**
   * Returns the live map, not a copy, so writes through it change this instance.
   */
  static Map mapOf(DataMap dataMap) {
    return dataMap.map;
  }
}
