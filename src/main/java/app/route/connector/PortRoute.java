package app.route.connector;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.layout.EdgeRoute;
import app.layout.PortSide;
import java.util.List;

/**
 * A box that holds labels of an edge and that its route passes through: the route enters it at
 * its first point and leaves it at its last point, in the direction of the segment whose side it
 * has. The box is as large as given, grown to the right and downwards where a label needs more
 * room; the labels lie in it at their positions.
 */
class PortRoute {
  /**
   * The route edge that passes the box, the route edges of its edge, and the area in which the
   * box may move.
   */
  RouteEdge edge;
  RouteGroup group;
  DoubleRect bounds;

  private final Bounds size;
  private final List routes;
  private final PortSide side;
  private final Point2D2 first;
  private final Point2D2 last;
  private Point2D2 location;

  /**
   * The box of the given size with the labels. The first and last points are given from the
   * center of that box, and its upper left corner from the first point.
   */
  PortRoute(Point2D2 corner, Bounds frame, List routes, PortSide side, Point2D2 first, Point2D2 last) {
    this.routes = routes;
    this.side = side;
    // From the upper left corner, which stays where it is when the box grows.
    this.first = new Point2D2(-corner.x, -corner.y);
    this.last = new Point2D2(-corner.x + last.x - first.x, -corner.y + last.y - first.y);
    double width = frame.getWidth();
    double height = frame.getHeight();
    for (int i = 0; i < routes.size(); i++) {
      width = Math.max(width, ((EdgeRoute) routes.get(i)).getWidth());
      height = Math.max(height, ((EdgeRoute) routes.get(i)).getHeight());
    }
    this.size = new Bounds(width, height);
    // The labels come with their places from the point where the route enters the box, as the
    // side turns them: for a north box how far the label's lower side lies above the route, then
    // the distance along; for an east box the distance along, then how far the label's right side
    // lies left of the route; for the others the offset of the label's upper left corner. The box
    // keeps them from its upper left corner.
    for (int i = 0; i < routes.size(); i++) {
      EdgeRoute label = (EdgeRoute) routes.get(i);
      double x = label.getPositionX();
      double y = label.getPositionY();
      if (side == PortSide.NORTH) {
        label.setPosition(this.first.x + y, this.first.y - x - label.getHeight());
      } else if (side == PortSide.EAST) {
        label.setPosition(this.first.x - y - label.getWidth(), this.first.y + x);
      } else {
        label.setPosition(this.first.x + x, this.first.y + y);
      }
    }
  }

  PortSide getSide() {
    return side;
  }

  /**
   * The labels in the box.
   */
  List getRoutes() {
    return routes;
  }

  /**
   * The upper left corner of the box.
   */
  Point2D2 getLocation() {
    return location;
  }

  Bounds getSize() {
    return size;
  }

  /**
   * The point where the route enters, from the center of the box.
   */
  Point2D2 getFirstPoint() {
    return new Point2D2(first.x - size.getWidth() / 2, first.y - size.getHeight() / 2);
  }

  /**
   * The point where the route leaves, from the center of the box.
   */
  Point2D2 getLastPoint() {
    return new Point2D2(last.x - size.getWidth() / 2, last.y - size.getHeight() / 2);
  }

  /**
   * Moves the box to the upper left corner and its labels with it; a label keeps inside the box.
   */
  void setPoint(Point2D2 corner) {
    location = corner;
    for (int i = 0; i < routes.size(); i++) {
      EdgeRoute label = (EdgeRoute) routes.get(i);
      label.setPosition(clamp(label.getPositionX(), size.getWidth() - label.getWidth()),
          clamp(label.getPositionY(), size.getHeight() - label.getHeight()));
      label.setOrigin(corner);
    }
  }

  private static double clamp(double value, double max) {
    return Math.max(0, Math.min(value, max));
  }
}
