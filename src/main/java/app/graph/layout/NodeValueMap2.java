/*
 * A map view over a private HashMap. accepts reports whether a key is a PathSegment, while put and
 * get store and read values.
 */
package app.graph.layout;

import java.util.HashMap;

import app.util.ForwardingMap;
import app.geom.PathSegment;

/**
 * Maps path segments to arbitrary values.
 */
class NodeValueMap2 extends ForwardingMap {
  private HashMap values = new HashMap();

  public NodeValueMap2() {
  }

  public boolean accepts(Object keyObject) {
    return (keyObject instanceof PathSegment);
  }

  /**
   * Returns null for any key that was never put.
   */
  public Object get(Object keyObject) {
    return values.get(keyObject);
  }

  public void put(PathSegment label, Object nodeDescriptor) {
    values.put(label, nodeDescriptor);
  }
}
