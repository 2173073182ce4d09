package app.util;

import java.util.ArrayList;

import app.geom.DoubleRect;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Places node boxes one after the other so that none overlaps a box placed before it. A box that
 * overlaps an earlier one moves right or down, whichever is the shorter way out; it never moves
 * left or up, so it does not run into a box it has already passed.
 */
public class Solver {
  private final AbstractGraphLayout graph;

  private final ArrayList placed = new ArrayList();

  public Solver(AbstractGraphLayout graph) {
    this.graph = graph;
  }

  /**
   * Moves the node's box out of every box added before, then keeps it for the next ones.
   */
  public void add(Node2 node) {
    boolean moved = true;
    while (moved) {
      moved = false;
      DoubleRect box = graph.getNodeRect(node);
      for (int i = 0; i < placed.size(); i++) {
        DoubleRect other = graph.getNodeRect((Node2) placed.get(i));
        if (DoubleRect.intersects(box, other)) {
          double dx = other.getMaxX() - box.x;
          double dy = other.getMaxY() - box.y;
          if (dx <= dy) {
            graph.moveNode(node, dx, 0.0);
          } else {
            graph.moveNode(node, 0.0, dy);
          }
          moved = true;
          break;
        }
      }
    }
    placed.add(node);
  }

  /**
   * Forgets the added nodes; their boxes stay where they are.
   */
  public void clear() {
    placed.clear();
  }
}
