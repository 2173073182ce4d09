/*
 * Visitor that puts edges into one caller-supplied collection and tracks reached nodes in another.
 * A distance limit below 1 means no limit. Otherwise an edge is collected when its distance is
 * under the limit or its other end was already seen.
 */
package app.diagram;

import java.util.Collection;

import app.graph.Edge;
import app.graph.Node2;

class NodeCollector implements NodeVisitor {

  private final Collection seen;
  private final Collection collected;
  private final int distance;

  NodeCollector(Collection seen, Collection collected, int distance) {
    this.seen = seen;
    this.collected = collected;
    this.distance = distance;
  }

  public void beginLevel(int levels) {
  }

  public boolean accept(int level) {
    return true;
  }

  public void collectIfNeeded(Node2 node, Edge edge, Node2 other,
                              int distance) {
    // With limit 2, an edge at distance 2 is collected only when its other end is already in seen.
    if (this.distance < 1 || distance < this.distance ||
        seen.contains(other)) {
      collected.add(edge);
    }
  }

  public boolean markVisited(Node2 node, Edge edge, Node2 other,
                             int distance) {
    if (this.distance < 1 || distance < this.distance) {
      seen.add(other);
    }
    return true;
  }

  public void markSeen(Node2 node) {
    seen.add(node);
  }
}
