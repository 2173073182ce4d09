package app.graph.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.geom.Point2D2;

/**
 * The orthogonal search of {@link CompositeLayouter}: finds the path of an edge from its source
 * box to its target box along tracks. The tracks run at the distance outside each box, through
 * the gaps between the boxes (at the ratio of each gap), through the ends, and the padding away
 * from the segments of the other routes; with a grid, the tracks are the grid lines next to these
 * coordinates, so that the bends lie on the grid. Of the paths along the tracks, the search takes
 * the cheapest: each unit of length costs one, each bend a fixed amount, a step across a box
 * around a segment of another route far more, a bend off the grid more than any detour or such
 * steps, a box crossed more than bends off the grid, and a run inside the distance of a box or
 * inside the padding of a parallel segment of another route a multiple of its length. A path
 * leaves its source box through the border and enters its target box through the border.
 */
public class RouteSearch {
  /**
   * The distance routes keep from the boxes, unless the padding is larger.
   */
  private static final double DISTANCE = 10;

  /**
   * The cost of a bend, in units of length.
   */
  private static final double BEND = 30;

  /**
   * The cost of a bend off the grid.
   */
  private static final double OFF_GRID = 1e6;

  /**
   * The cost of each track step inside a box.
   */
  private static final double CROSSING = 1e9;

  /**
   * The cost of each track step inside the box of a segment of another route that the route
   * avoids: less than a bend off the grid.
   */
  private static final double ROUTE_CROSSING = 1e3;

  /**
   * The cost of a unit of length inside the distance of a box, beyond the length itself.
   */
  private static final double NEAR_BOX = 4;

  /**
   * The cost of a unit of length inside the padding of a parallel segment of another route.
   */
  private static final double NEAR_ROUTE = 8;

  /**
   * The cost of a unit of distance between the point where a free end meets its box and the
   * middle of that side.
   */
  private static final double OFF_MIDDLE = 0.05;

  /**
   * The small cost that makes the search prefer ends whose first segment is vertical, or
   * horizontal, on a tie.
   */
  private static final double TIE = 1e-3;

  // Side codes, also the directions in which a path leaves a node: 1 up, 2 down, 4 right, 8 left.
  private static final int[] SIDES = {1, 2, 4, 8};

  private final double ratio;
  private final boolean verticalFirst;
  private double padding;
  private double gridSpacing;
  private Point2D2 gridOrigin = Point2D2.ORIGIN;
  private final List segments = new ArrayList();
  private final List routeBoxes = new ArrayList();

  /**
   * A search whose gap tracks lie at the ratio of each gap; on a tie it prefers paths that leave
   * vertically first when verticalFirst is set.
   */
  public RouteSearch(double ratio, boolean verticalFirst) {
    this.ratio = ratio;
    this.verticalFirst = verticalFirst;
  }

  /**
   * The distance that segments of different routes keep when they run side by side; routes keep
   * it from the boxes too, where it is larger than the distance.
   */
  public void setPadding(double padding) {
    this.padding = padding;
  }

  /**
   * The grid the bends lie on: the distance of its lines and its origin. A spacing of 0 sets no
   * grid.
   */
  public void setGrid(double spacing, Point2D2 origin) {
    this.gridSpacing = spacing;
    this.gridOrigin = origin;
  }

  /**
   * The segments (PathSegment) of the other routes, which the routes keep the padding away from.
   */
  public List getSegments() {
    return segments;
  }

  /**
   * The boxes (DoubleRect) around the segments of the other routes that the route avoids crossing,
   * where that keeps its bends on the grid.
   */
  public List getRouteBoxes() {
    return routeBoxes;
  }

  /**
   * One way an edge may meet its box: the point where the path starts or ends, and the side
   * through which it must leave or enter the box (0 for any). A free end may meet any side of its
   * box, an end with a side but no fixed point anywhere on that side, at the border, preferably in
   * its middle. A fixed end keeps its point; without a side it may be reached from any direction,
   * even across its own box.
   */
  static final class End {
    final Point2D2 point;
    final int side;
    final boolean free;
    final boolean fixed;

    End(Point2D2 point, int side, boolean free, boolean fixed) {
      this.point = point;
      this.side = side;
      this.free = free;
      this.fixed = fixed;
    }
  }

  /**
   * The cheapest path (Point2D2) from one of the source ends to one of the target ends around the
   * boxes (DoubleRect), or null when there are no ends.
   */
  List route(DoubleRect sourceBox, List sourceEnds, DoubleRect targetBox, List targetEnds, List obstacles) {
    List boxes = new ArrayList(obstacles);
    if (!crossesOwnBox(sourceEnds)) {
      boxes.add(sourceBox);
    }
    if (!crossesOwnBox(targetEnds)) {
      boxes.add(targetBox);
    }
    List xs = new ArrayList();
    List ys = new ArrayList();
    double zone = Math.max(DISTANCE, padding);
    List borders = new ArrayList(boxes);
    borders.add(sourceBox);
    borders.add(targetBox);
    borders.addAll(routeBoxes);
    for (int i = 0; i < borders.size(); i++) {
      DoubleRect box = (DoubleRect) borders.get(i);
      addTrack(xs, box.x - zone, true);
      addTrack(xs, box.getMaxX() + zone, true);
      addTrack(ys, box.y - zone, false);
      addTrack(ys, box.getMaxY() + zone, false);
    }
    addGaps(xs, borders, true);
    addGaps(ys, borders, false);
    for (int i = 0; i < segments.size(); i++) {
      PathSegment segment = (PathSegment) segments.get(i);
      if (segment.getDeltaY() == 0) {
        addTrack(ys, segment.getStart().y - padding, false);
        addTrack(ys, segment.getStart().y + padding, false);
      } else if (segment.getDeltaX() == 0) {
        addTrack(xs, segment.getStart().x - padding, true);
        addTrack(xs, segment.getStart().x + padding, true);
      }
    }
    addEnds(xs, ys, sourceBox, sourceEnds);
    addEnds(xs, ys, targetBox, targetEnds);
    return new Tracks(toArray(xs), toArray(ys), boxes, zone).search(sourceBox, sourceEnds, targetBox, targetEnds);
  }

  private static boolean crossesOwnBox(List ends) {
    for (int i = 0; i < ends.size(); i++) {
      End end = (End) ends.get(i);
      if (end.fixed && end.side == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds the track at the coordinate, or with a grid the grid lines on both sides of it.
   */
  private void addTrack(List coordinates, double value, boolean vertical) {
    if (gridSpacing > 0) {
      double origin = vertical ? gridOrigin.x : gridOrigin.y;
      double line = origin + Math.floor((value - origin) / gridSpacing) * gridSpacing;
      coordinates.add(Double.valueOf(line));
      coordinates.add(Double.valueOf(line + gridSpacing));
    } else {
      coordinates.add(Double.valueOf(value));
    }
  }

  /**
   * Adds a track at the ratio of each gap between the sorted borders of the boxes.
   */
  private void addGaps(List coordinates, List boxes, boolean vertical) {
    double[] borders = new double[2 * boxes.size()];
    for (int i = 0; i < boxes.size(); i++) {
      DoubleRect box = (DoubleRect) boxes.get(i);
      borders[2 * i] = vertical ? box.x : box.y;
      borders[2 * i + 1] = vertical ? box.getMaxX() : box.getMaxY();
    }
    Arrays.sort(borders);
    for (int i = 0; i + 1 < borders.length; i++) {
      if (borders[i + 1] > borders[i]) {
        addTrack(coordinates, borders[i] + ratio * (borders[i + 1] - borders[i]), vertical);
      }
    }
  }

  /**
   * Adds the borders and the center lines of the box, the points of fixed ends and, with a grid,
   * the grid lines across the box, where the other ends may meet it.
   */
  private void addEnds(List xs, List ys, DoubleRect box, List ends) {
    xs.add(Double.valueOf(box.x));
    xs.add(Double.valueOf(box.getMaxX()));
    ys.add(Double.valueOf(box.y));
    ys.add(Double.valueOf(box.getMaxY()));
    Point2D2 center = box.getCenter();
    xs.add(Double.valueOf(center.x));
    ys.add(Double.valueOf(center.y));
    for (int i = 0; i < ends.size(); i++) {
      End end = (End) ends.get(i);
      if (end.fixed) {
        xs.add(Double.valueOf(end.point.x));
        ys.add(Double.valueOf(end.point.y));
      }
    }
    if (gridSpacing > 0) {
      addLines(xs, box.x, box.getMaxX(), gridOrigin.x);
      addLines(ys, box.y, box.getMaxY(), gridOrigin.y);
    }
  }

  private void addLines(List coordinates, double min, double max, double origin) {
    for (double line = origin + Math.ceil((min - origin) / gridSpacing) * gridSpacing; line <= max; line += gridSpacing) {
      coordinates.add(Double.valueOf(line));
    }
  }

  /**
   * The sorted coordinates without repeats.
   */
  private static double[] toArray(List coordinates) {
    Collections.sort(coordinates);
    double[] values = new double[coordinates.size()];
    int n = 0;
    for (int i = 0; i < coordinates.size(); i++) {
      double value = ((Double) coordinates.get(i)).doubleValue();
      if (n == 0 || value - values[n - 1] > 1e-9) {
        values[n++] = value;
      }
    }
    return Arrays.copyOf(values, n);
  }

  /**
   * Whether the coordinate lies on a grid line, or true without a grid.
   */
  private boolean onGrid(double value, double origin) {
    if (gridSpacing <= 0) {
      return true;
    }
    double steps = (value - origin) / gridSpacing;
    return Math.abs(steps - Math.rint(steps)) < 1e-9;
  }

  /**
   * The track graph: the crossings of the vertical tracks at the xs and the horizontal tracks at
   * the ys, joined along the tracks, with the cost of each step between neighbours. A state of the
   * search is a crossing and whether the path reached it moving horizontally (0) or vertically (1).
   */
  private final class Tracks {
    final double[] xs;
    final double[] ys;
    final int width;
    final double[] rightCost;
    final double[] downCost;
    final boolean[] gridX;
    final boolean[] gridY;

    Tracks(double[] xs, double[] ys, List boxes, double zone) {
      this.xs = xs;
      this.ys = ys;
      width = xs.length;
      rightCost = new double[xs.length * ys.length];
      downCost = new double[xs.length * ys.length];
      for (int j = 0; j < ys.length; j++) {
        for (int i = 0; i + 1 < xs.length; i++) {
          rightCost[j * width + i] = xs[i + 1] - xs[i];
        }
      }
      for (int j = 0; j + 1 < ys.length; j++) {
        for (int i = 0; i < xs.length; i++) {
          downCost[j * width + i] = ys[j + 1] - ys[j];
        }
      }
      for (int k = 0; k < boxes.size(); k++) {
        DoubleRect box = (DoubleRect) boxes.get(k);
        addCost(box, CROSSING, 0, true, true);
        addCost(new DoubleRect(box.x - zone, box.y - zone, box.width + 2 * zone, box.height + 2 * zone), 0, NEAR_BOX, true, true);
      }
      for (int k = 0; k < routeBoxes.size(); k++) {
        addCost((DoubleRect) routeBoxes.get(k), ROUTE_CROSSING, 0, true, true);
      }
      for (int k = 0; k < segments.size(); k++) {
        PathSegment segment = (PathSegment) segments.get(k);
        DoubleRect bounds = segment.getBounds();
        boolean horizontal = segment.getDeltaY() == 0;
        // A segment of no padding still keeps others off its own line.
        double reach = Math.max(padding, 1e-6);
        DoubleRect near = horizontal ? new DoubleRect(bounds.x, bounds.y - reach, bounds.width, 2 * reach)
            : new DoubleRect(bounds.x - reach, bounds.y, 2 * reach, bounds.height);
        addCost(near, 0, NEAR_ROUTE, horizontal, !horizontal);
      }
      gridX = new boolean[xs.length];
      gridY = new boolean[ys.length];
      for (int i = 0; i < xs.length; i++) {
        gridX[i] = onGrid(xs[i], gridOrigin.x);
      }
      for (int j = 0; j < ys.length; j++) {
        gridY[j] = onGrid(ys[j], gridOrigin.y);
      }
    }

    /**
     * Adds to each step that runs through the inside of the box the fixed cost and the cost per
     * unit of the length inside it.
     */
    private void addCost(DoubleRect box, double fixed, double perLength, boolean horizontal, boolean vertical) {
      if (horizontal) {
        for (int j = above(ys, box.y); j < ys.length && ys[j] < box.getMaxY(); j++) {
          for (int i = Math.max(0, above(xs, box.x) - 1); i + 1 < xs.length && xs[i] < box.getMaxX(); i++) {
            double inside = Math.min(xs[i + 1], box.getMaxX()) - Math.max(xs[i], box.x);
            if (inside > 0) {
              rightCost[j * width + i] += fixed + perLength * inside;
            }
          }
        }
      }
      if (vertical) {
        for (int i = above(xs, box.x); i < xs.length && xs[i] < box.getMaxX(); i++) {
          for (int j = Math.max(0, above(ys, box.y) - 1); j + 1 < ys.length && ys[j] < box.getMaxY(); j++) {
            double inside = Math.min(ys[j + 1], box.getMaxY()) - Math.max(ys[j], box.y);
            if (inside > 0) {
              downCost[j * width + i] += fixed + perLength * inside;
            }
          }
        }
      }
    }

    /**
     * The index of the first of the sorted values above the value.
     */
    private int above(double[] values, double value) {
      int low = 0;
      int high = values.length;
      while (low < high) {
        int middle = (low + high) >>> 1;
        if (values[middle] > value) {
          high = middle;
        } else {
          low = middle + 1;
        }
      }
      return low;
    }

    private int index(double[] values, double value) {
      int i = Arrays.binarySearch(values, value);
      if (i >= 0) {
        return i;
      }
      // Coordinates that were merged as repeats lie within the tolerance of their neighbour.
      int above = -i - 1;
      return above < values.length && (above == 0 || values[above] - value < value - values[above - 1]) ? above : above - 1;
    }

    private int vertex(double x, double y) {
      return index(ys, y) * width + index(xs, x);
    }

    /**
     * The neighbour of the vertex in the direction (1 up, 2 down, 4 right, 8 left), or -1.
     */
    private int step(int vertex, int direction) {
      int i = vertex % width;
      int j = vertex / width;
      switch (direction) {
        case 1:
          return j > 0 ? vertex - width : -1;
        case 2:
          return j + 1 < ys.length ? vertex + width : -1;
        case 4:
          return i + 1 < width ? vertex + 1 : -1;
        default:
          return i > 0 ? vertex - 1 : -1;
      }
    }

    /**
     * The cost of the step between two neighbours.
     */
    private double stepCost(int from, int to) {
      if (to == from + 1) {
        return rightCost[from];
      }
      if (to == from - 1) {
        return rightCost[to];
      }
      return to > from ? downCost[from] : downCost[to];
    }

    /**
     * The distance from the vertex to the box around the target doors, along the axes.
     */
    private double remaining(int vertex, double[] goal) {
      double x = xs[vertex % width];
      double y = ys[vertex / width];
      return Math.max(0, Math.max(goal[0] - x, x - goal[2])) + Math.max(0, Math.max(goal[1] - y, y - goal[3]));
    }

    private double bendCost(int vertex) {
      return BEND + (gridX[vertex % width] && gridY[vertex / width] ? 0 : OFF_GRID);
    }

    /**
     * The ways the ends meet the box: arrays of the vertex on the border, the direction away from
     * the box, and the cost of the place.
     */
    private List doors(DoubleRect box, List ends) {
      List doors = new ArrayList();
      Point2D2 center = box.getCenter();
      for (int e = 0; e < ends.size(); e++) {
        End end = (End) ends.get(e);
        for (int s = 0; s < SIDES.length; s++) {
          int side = SIDES[s];
          if (end.side != 0 && end.side != side || end.side == 0 && !end.free && !end.fixed) {
            continue;
          }
          double tie = (side == 1 || side == 2) == verticalFirst ? 0 : TIE;
          if (end.fixed) {
            doors.add(new double[] {vertex(end.point.x, end.point.y), side, tie});
            continue;
          }
          boolean horizontalSide = side == 1 || side == 2;
          double[] along = horizontalSide ? xs : ys;
          double min = horizontalSide ? box.x : box.y;
          double max = horizontalSide ? box.getMaxX() : box.getMaxY();
          double middle = horizontalSide ? center.x : center.y;
          boolean[] grid = horizontalSide ? gridX : gridY;
          double level = side == 1 ? box.y : side == 2 ? box.getMaxY() : side == 4 ? box.getMaxX() : box.x;
          int count = doors.size();
          for (int k = 0; k < along.length; k++) {
            if (along[k] > min && along[k] < max && grid[k]) {
              double cost = tie + OFF_MIDDLE * Math.abs(along[k] - middle);
              doors.add(new double[] {horizontalSide ? vertex(along[k], level) : vertex(level, along[k]), side, cost});
            }
          }
          if (doors.size() == count) {
            doors.add(new double[] {horizontalSide ? vertex(middle, level) : vertex(level, middle), side, tie});
          }
        }
      }
      return doors;
    }

    /**
     * The cheapest path from a door of the source to a door of the target, found with the A*
     * algorithm over the states, led by the distance to the target doors, which no path undercuts;
     * a path leaves through a source door away from its box and enters through a target door
     * toward its box.
     */
    List search(DoubleRect sourceBox, List sourceEnds, DoubleRect targetBox, List targetEnds) {
      int states = 2 * xs.length * ys.length;
      double[] cost = new double[states];
      Arrays.fill(cost, Double.POSITIVE_INFINITY);
      int[] previous = new int[states];
      PriorityQueue queue = new PriorityQueue(64, (a, b) -> Double.compare(((double[]) a)[0], ((double[]) b)[0]));
      List sources = doors(sourceBox, sourceEnds);
      List targets = doors(targetBox, targetEnds);
      double[] goal = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
      for (int t = 0; t < targets.size(); t++) {
        int door = (int) ((double[]) targets.get(t))[0];
        goal[0] = Math.min(goal[0], xs[door % width]);
        goal[1] = Math.min(goal[1], ys[door / width]);
        goal[2] = Math.max(goal[2], xs[door % width]);
        goal[3] = Math.max(goal[3], ys[door / width]);
      }
      // The targets by the vertex one step outside their door.
      HashMap before = new HashMap();
      for (int t = 0; t < targets.size(); t++) {
        double[] door = (double[]) targets.get(t);
        int outside = step((int) door[0], (int) door[1]);
        if (outside >= 0) {
          List list = (List) before.get(Integer.valueOf(outside));
          if (list == null) {
            list = new ArrayList();
            before.put(Integer.valueOf(outside), list);
          }
          list.add(door);
        }
      }
      double best = Double.POSITIVE_INFINITY;
      int bestState = -1;
      int bestStart = -1;
      double[] bestDoor = null;
      for (int s = 0; s < sources.size(); s++) {
        double[] door = (double[]) sources.get(s);
        int start = (int) door[0];
        int direction = (int) door[1];
        for (int t = 0; t < targets.size(); t++) {
          double[] target = (double[]) targets.get(t);
          // Boxes that touch: the door of one is the door of the other.
          if ((int) target[0] == start && door[2] + target[2] < best && opposite(direction) == (int) target[1]) {
            best = door[2] + target[2];
            bestStart = start;
            bestDoor = target;
          }
        }
        int next = step(start, direction);
        if (next < 0) {
          continue;
        }
        int state = 2 * next + orientation(direction);
        double value = door[2] + stepCost(start, next);
        if (value < cost[state]) {
          cost[state] = value;
          previous[state] = -2 - start;
          queue.add(new double[] {value + remaining(next, goal), state, value});
        }
      }
      while (!queue.isEmpty()) {
        double[] entry = (double[]) queue.poll();
        int state = (int) entry[1];
        if (entry[2] > cost[state]) {
          continue;
        }
        if (entry[0] >= best) {
          break;
        }
        double reached = entry[2];
        int vertex = state / 2;
        int moving = state % 2;
        List doors = (List) before.get(Integer.valueOf(vertex));
        if (doors != null) {
          for (int t = 0; t < doors.size(); t++) {
            double[] door = (double[]) doors.get(t);
            int inward = opposite((int) door[1]);
            double value = reached + (orientation(inward) != moving ? bendCost(vertex) : 0) + stepCost(vertex, (int) door[0])
                + door[2];
            if (value < best) {
              best = value;
              bestState = state;
              bestDoor = door;
            }
          }
        }
        for (int s = 0; s < SIDES.length; s++) {
          int next = step(vertex, SIDES[s]);
          if (next < 0) {
            continue;
          }
          int turn = orientation(SIDES[s]);
          double value = reached + stepCost(vertex, next) + (turn != moving ? bendCost(vertex) : 0);
          int nextState = 2 * next + turn;
          if (value < cost[nextState]) {
            cost[nextState] = value;
            previous[nextState] = state;
            queue.add(new double[] {value + remaining(next, goal), nextState, value});
          }
        }
      }
      if (bestDoor == null) {
        return null;
      }
      List vertices = new ArrayList();
      vertices.add(Integer.valueOf((int) bestDoor[0]));
      if (bestState < 0) {
        vertices.add(Integer.valueOf(bestStart));
      } else {
        int state = bestState;
        while (state >= 0) {
          vertices.add(Integer.valueOf(state / 2));
          int back = previous[state];
          if (back < 0) {
            vertices.add(Integer.valueOf(-2 - back));
          }
          state = back;
        }
      }
      Collections.reverse(vertices);
      List path = new ArrayList();
      for (int i = 0; i < vertices.size(); i++) {
        int vertex = ((Integer) vertices.get(i)).intValue();
        path.add(new Point2D2(xs[vertex % width], ys[vertex / width]));
      }
      return CompositeLayouter.simplify(path);
    }
  }

  private static int orientation(int direction) {
    return direction == 4 || direction == 8 ? 0 : 1;
  }

  private static int opposite(int side) {
    return side == 1 ? 2 : side == 2 ? 1 : side == 4 ? 8 : 4;
  }
}
