package app.layout.stage;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the nodes marked under {@link #placementKey} until their boxes, grown by the spacing,
 * share no point with the boxes of the other nodes, in at most the given number of rounds. A node
 * that overlaps another moves by one of the steps that clear that node's box, along the axes the
 * orientation allows (bit 1 horizontally, bit 2 vertically), to a place the stage accepts: a place
 * whose box, grown by the spacing, is clear of all other nodes before one that is not, then with
 * policy 0 the shortest step, with any other policy the step away from the other node's center.
 * A node that finds no such place stays.
 */
public class PlacementStage implements Keys {
  /**
   * Key of the data provider that marks the nodes to move.
   */
  public static final Object placementKey = "app.layout.stage.PlacementStage.PLACEMENT_KEY";

  private byte policy;
  private byte orientation = 3;
  private double spacing;
  private int maxRounds = 1;

  public void setPolicy(byte policy) {
    this.policy = policy;
  }

  public void setOrientation(byte orientation) {
    this.orientation = orientation;
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  public void setMaxRounds(int maxRounds) {
    this.maxRounds = maxRounds;
  }

  public boolean canLayout(AbstractGraphLayout graph) {
    return true;
  }

  public void doLayout(AbstractGraphLayout graph) {
    NodeMap marked = graph.getDataProvider(placementKey);
    if (marked == null) {
      return;
    }
    Node2[] nodes = graph.getNodeArray();
    for (int round = 0; round < maxRounds; round++) {
      boolean moved = false;
      for (int i = 0; i < nodes.length; i++) {
        if (!marked.getBool(nodes[i])) {
          continue;
        }
        for (int j = 0; j < nodes.length; j++) {
          DoubleRect box = grown(graph.getNodeRect(nodes[i]));
          DoubleRect other = graph.getNodeRect(nodes[j]);
          if (j != i && DoubleRect.intersects(box, other)) {
            Point2D2 place = clearing(graph, nodes[i], box, other);
            if (place != null) {
              graph.setLocation(nodes[i], place);
              moved = true;
            }
          }
        }
      }
      if (!moved) {
        return;
      }
    }
  }

  /**
   * The new upper left corner of the node that clears the other box, or null.
   */
  private Point2D2 clearing(AbstractGraphLayout graph, Node2 node, DoubleRect box, DoubleRect other) {
    List steps = new ArrayList();
    if ((orientation & 1) != 0) {
      steps.add(new Point2D2(other.getMaxX() - box.x, 0));
      steps.add(new Point2D2(other.x - box.getMaxX(), 0));
    }
    if ((orientation & 2) != 0) {
      steps.add(new Point2D2(0, other.getMaxY() - box.y));
      steps.add(new Point2D2(0, other.y - box.getMaxY()));
    }
    Point2D2 away = new Point2D2(box.getCenter().x - other.getCenter().x, box.getCenter().y - other.getCenter().y);
    Point2D2 best = null;
    boolean bestFree = false;
    for (int i = 0; i < steps.size(); i++) {
      Point2D2 step = (Point2D2) steps.get(i);
      DoubleRect moved = graph.getNodeRect(node);
      Point2D2 place = snap(node, new Point2D2(moved.x + step.x, moved.y + step.y));
      DoubleRect placed = new DoubleRect(place.x, place.y, moved.width, moved.height);
      // A place clear of all other nodes goes before one that overlaps some.
      boolean free = isFree(graph, node, grown(placed));
      boolean better = best == null || free && !bestFree || free == bestFree && (policy == 0 ? length(step) < length(best)
          : step.x * away.x + step.y * away.y > best.x * away.x + best.y * away.y);
      if (better && accepts(graph, node, placed)) {
        best = new Point2D2(place.x - moved.x, place.y - moved.y);
        bestFree = free;
      }
    }
    if (best == null) {
      return null;
    }
    Point2D2 location = graph.getLocation(node);
    return new Point2D2(location.x + best.x, location.y + best.y);
  }

  /**
   * Whether the box shares no point with the box of any node but the given one.
   */
  private static boolean isFree(AbstractGraphLayout graph, Node2 node, DoubleRect box) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nc.node() != node && DoubleRect.intersects(box, graph.getNodeRect(nc.node()))) {
        return false;
      }
    }
    return true;
  }

  private static double length(Point2D2 step) {
    return Math.abs(step.x) + Math.abs(step.y);
  }

  private DoubleRect grown(DoubleRect box) {
    return new DoubleRect(box.x - spacing, box.y - spacing, box.width + 2 * spacing, box.height + 2 * spacing);
  }

  /**
   * Whether the node may take the box; every box by default.
   */
  protected boolean accepts(AbstractGraphLayout graph, Node2 node, DoubleRect box) {
    return true;
  }

  /**
   * The corner the node takes for the given one; the given one by default.
   */
  protected Point2D2 snap(Node2 node, Point2D2 corner) {
    return corner;
  }
}
