/*
 * Orders nodes left to right by the center x that the layout passed to the constructor reports,
 * and breaks ties top to bottom by center y; nodes with equal centers compare as equal.
 */
package app.graph.layout;

import java.util.Comparator;

import app.layout.AbstractGraphLayout;

/**
 * Sorts nodes by the x and then the y coordinate of their center.
 */
class PositionComparator
  implements Comparator {

  private AbstractGraphLayout board;

  PositionComparator(
      AbstractGraphLayout parent) {
    super();

    this.board = parent;
  }

  public int compare(Object o1, Object o2) {
    app.graph.Node2 node1 = (app.graph.Node2) o1,
      node2 = (app.graph.Node2) o2;
    app.geom.Point2D2 center1 = board.getCenter(node1),
      center2 = board.getCenter(node2);

    // Example: centers (3,5) and (3,2) tie on x, so y decides, and 5 > 2 returns 1.
    if (center1.getX() < center2.getX()) {
      return -1;
    } else if (center1.getX() > center2.getX()) {
      return 1;
    } else if (center1.getY() < center2.getY()) {
      return -1;
    } else if (center1.getY() > center2.getY()) {
      return 1;
    } else {
      return 0;
    }
  }
}
