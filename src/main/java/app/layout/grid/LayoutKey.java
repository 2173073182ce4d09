/*
 * Value key combining an object with an optional node and port, for use in hash-based lookups.
 */
package app.layout.grid;

import app.layout.Port;
import app.graph.Node2;

class LayoutKey {

  private final Object key;
  private final Node2 node;
  private final Port port;

  LayoutKey(Object key, Node2 node, Port port) {
    this.key = key;
    this.node = node;
    this.port = port;
  }

  /**
   * The key must not be null, while node and port may be null and then match only another null.
   */
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    LayoutKey that = (LayoutKey) other;
    if (!this.key.equals(that.key)) return false;
    if (node != null ? !node.equals(that.node) : that.node != null) return false;
    if (port != null ? !port.equals(that.port) : that.port != null) return false;
    return true;
  }

  public int hashCode() {
    // Combines the three hashes with the factor 31, using 0 for a null node or port, so equal keys
    // hash alike.
    int result = key.hashCode();
    result = 31 * result + (node != null ? node.hashCode() : 0);
    result = 31 * result + (port != null ? port.hashCode() : 0);
    return result;
  }
}
