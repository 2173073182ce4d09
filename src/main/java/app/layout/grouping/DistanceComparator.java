package app.layout.grouping;

import java.util.Comparator;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Orders nodes by the distance of their centres from the origin, nearer first; equal distances
 * by node index.
 */
class DistanceComparator implements Comparator {
  private final AbstractGraphLayout graph;

  DistanceComparator(AbstractGraphLayout graph) {
    this.graph = graph;
  }

  public int compare(Object o1, Object o2) {
    Node2 a = (Node2) o1;
    Node2 b = (Node2) o2;
    int result = Double.compare(graph.getCenter(a).distanceTo(0, 0), graph.getCenter(b).distanceTo(0, 0));
    return result != 0 ? result : a.getIndex() - b.getIndex();
  }
}
