/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import app.graph.Edge;
import app.graph.Node2;

/**
 * Receives the nodes and edges a neighbourhood walk reaches, level by level.
 */
public interface NodeVisitor {
  void beginLevel(int levels);

  boolean accept(int level);

  void collectIfNeeded(Node2 node, Edge edge, Node2 other, int distance);

  boolean markVisited(Node2 node, Edge edge, Node2 other, int distance);

  void markSeen(Node2 node);
}
