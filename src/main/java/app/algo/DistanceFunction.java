package app.algo;

import app.graph.Node2;

/**
 * The distance between two nodes.
 */
public interface DistanceFunction {
  /**
   * Returns the distance between the two nodes.
   */
  double distance(Node2 n0, Node2 n1);
}
