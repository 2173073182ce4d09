package app.layout.grid;

import app.graph.ItemList;
import app.graph.Node2;

/**
 * The end nodes an edge had when the routing stages started, and the points of its path that lay
 * inside an end node that has changed since, relative to the recorded node (null while there are
 * none).
 */
class PathPair {
  final Node2 source;
  final Node2 target;
  ItemList sourceBends;
  ItemList targetBends;

  PathPair(Node2 source, Node2 target) {
    this.source = source;
    this.target = target;
  }
}
