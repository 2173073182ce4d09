package app.graph.layout;

import java.util.ArrayList;
import java.util.List;

import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;
import app.layout.Keys;
import app.layout.labeling.PortLabelSettings;
import app.route.connector.RouterState;

/**
 * Orthogonal edge router. Each edge in the scope gets a path of horizontal and vertical segments
 * from the border of its source node to the border of its target node, found by the search of
 * {@link RouteSearch}: it crosses no other node box where a free path exists, or else as few as it
 * can. A self-loop gets a loop around the top right corner of its node.
 * <p>
 * Port constraints (PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY and TARGET_PORT_CONSTRAINT_KEY)
 * are kept: a fixed end stays at its current point, and an end with a side leaves its node
 * through that side. Other ends leave or enter their node through any side.
 * </p>
 * <p>
 * The kind sets the scope: 0 routes every edge; 1, the default, routes the edges the data
 * provider under the selection key marks, or every edge when no provider is registered there.
 * The selection key is the one of the settings, or DEFAULT_USER_DATA. The inner (primary)
 * layouter holds the settings when it is a {@link PortLabelSettings}; any other inner layouter
 * runs before the routing, except a {@link RouterState}, which routes the edges in place of this
 * class (see {@link #routeWith}). The outer (secondary) layouter, when set, runs after it, for
 * example to place labels on the new paths. Edges with a {@link MapData} under {@link #INFO_KEY}
 * are routed in groups: the edges of one group may share their routes.
 * </p>
 */
public class CompositeLayouter implements LabelContext {
  /**
   * The selection key when the settings name none.
   */
  public static final Object DEFAULT_USER_DATA = "app.graph.layout.CompositeLayouter.DEFAULT_USER_DATA";

  /**
   * Length of the first segment of an end that must leave its node through a given side, and
   * the distance of a self-loop from its node.
   */
  private static final double STUB_LENGTH = 10.0;

  // Side codes, also the directions in which a path leaves a node: 1 up, 2 down, 4 right, 8 left.
  private static final int[] SIDES = {1, 2, 4, 8};

  private byte kind = 1;
  private Keys primary;
  private Keys secondary;

  public byte getKind() {
    return kind;
  }

  public void setKind(byte kind) {
    this.kind = kind;
  }

  public Keys getInner() {
    return primary;
  }

  public Keys getPrimary() {
    return getInner();
  }

  public void setPrimary(Keys primary) {
    this.primary = primary;
  }

  public Keys getOuter() {
    return secondary;
  }

  public Keys getSecondary() {
    return getOuter();
  }

  public void setSecondary(Keys secondary) {
    this.secondary = secondary;
  }

  /**
   * The settings of the scope check for edges in groups (see {@link LabelContext}): the selection
   * key, and the grid and distances of the {@link RouterState} inner layouter.
   */
  public Object getKey() {
    return DEFAULT_USER_DATA;
  }

  public boolean hasScale() {
    return getInner() instanceof RouterState && ((RouterState) getInner()).isCustom();
  }

  public double getScale() {
    return ((RouterState) getInner()).getScale();
  }

  public Point2D2 getOffset() {
    return ((RouterState) getInner()).getOffset();
  }

  public double getMinSpacing() {
    return getInner() instanceof RouterState ? ((RouterState) getInner()).getPadding() : 0;
  }

  /**
   * 1: an edge whose path crosses itself is rerouted.
   */
  public double getCoefficient() {
    return 1;
  }

  public double getDeltaAngle() {
    return getInner() instanceof RouterState ? ((RouterState) getInner()).getSpacing() : 0;
  }

  public boolean canLayout(AbstractGraphLayout graph) {
    Keys inner = getInner();
    Keys outer = getOuter();
    return (inner == null || inner instanceof PortLabelSettings || inner.canLayout(graph))
        && (outer == null || outer.canLayout(graph));
  }

  public void doLayout(AbstractGraphLayout graph) {
    Keys inner = getInner();
    if (inner instanceof RouterState) {
      routeWith(graph, (RouterState) inner);
      if (getOuter() != null) {
        getOuter().doLayout(graph);
      }
      return;
    }
    if (inner != null && !(inner instanceof PortLabelSettings)) {
      inner.doLayout(graph);
    }
    PortLabelSettings settings = inner instanceof PortLabelSettings ? (PortLabelSettings) inner : new PortLabelSettings();
    NodeMap scope = null;
    if (kind != 0) {
      Object key = settings.getKey() != null ? settings.getKey() : DEFAULT_USER_DATA;
      scope = new AffectedEdgeFilter(this, graph.getDataProvider(key));
    }
    Node2[] nodes = graph.getNodeArray();
    DoubleRect[] boxes = new DoubleRect[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      boxes[i] = graph.getNodeRect(nodes[i]);
    }
    Edge[] edges = graph.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      if (scope == null || scope.getBool(edges[i])) {
        route(graph, edges[i], nodes, boxes, settings);
      }
    }
    Keys outer = getOuter();
    if (outer != null) {
      outer.doLayout(graph);
    }
  }

  /**
   * Hands the routing to the router. In kind 1 the scope check of {@link EdgeRouteSetup} takes,
   * among the selected edges, those whose paths break a rule: the router routes them in mode 2 and
   * finds the segments to reroute in their records under {@link RouterState#ROUTE_INFO_KEY},
   * while the other selected edges keep their paths. When the edges carry records under
   * {@link #INFO_KEY}, the scope check is the one of {@link ConstraintApplier} for edges in groups.
   * In kind 0 the router routes in its own mode.
   */
  private void routeWith(AbstractGraphLayout graph, RouterState router) {
    NodeMap records = graph.getDataProvider(INFO_KEY);
    AbstractLabelPlacer scope;
    NodeMap rerouted;
    if (kind == 1 && records != null) {
      // Edges in groups: the check marks the selected edges that keep their paths fixed in the
      // records it puts under INFO_KEY, and the router takes the others.
      ConstraintApplier applier = new ConstraintApplier(this);
      scope = applier;
      applier.collectChanges(graph, records);
      rerouted = new FilteredMap(applier, graph.getDataProvider(DEFAULT_USER_DATA), graph.getDataProvider(INFO_KEY));
    } else {
      scope = new EdgeRouteSetup(this);
      NodeMap selection = new AffectedEdgeFilter(this, graph.getDataProvider(DEFAULT_USER_DATA));
      rerouted = scope.placeLabels(graph, this, selection);
      if (rerouted == null) {
        router.doLayout(graph);
        return;
      }
    }
    Object edgeKey = router.getEdgeKey();
    NodeMap edges = graph.getDataProvider(edgeKey);
    byte mode = router.getMode();
    graph.setDataProvider(edgeKey, rerouted);
    graph.setDataProvider(RouterState.ROUTE_INFO_KEY, scope.getLabels());
    router.setMode((byte) 2);
    try {
      router.doLayout(graph);
    } finally {
      router.setMode(mode);
      graph.removeDataProvider(RouterState.ROUTE_INFO_KEY);
      graph.removeDataProvider(edgeKey);
      if (edges != null) {
        graph.setDataProvider(edgeKey, edges);
      }
      if (records != null) {
        graph.setDataProvider(INFO_KEY, records);
      }
      scope.reset(graph);
    }
  }

  private static void route(AbstractGraphLayout graph, Edge edge, Node2[] nodes, DoubleRect[] boxes, PortLabelSettings settings) {
    List obstacles = new ArrayList();
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i] != edge.source() && nodes[i] != edge.target()) {
        obstacles.add(boxes[i]);
      }
    }
    routeAround(graph, edge, obstacles, new RouteSearch(settings.getSpacingRatio(), (settings.getSide() & 3) != 0), 0, 0,
        null);
  }

  /**
   * Routes the edge around the given boxes (DoubleRect), which must not hold its own nodes, with
   * the search, and writes the path into the graph. An end side (1 up, 2 down, 4 right, 8 left)
   * other than 0 keeps that end at its current point and makes the path leave or enter it through
   * that side; with 0 the end follows the port constraints. The path passes the stations (Point2D2)
   * in their order, when there are any. Returns the number of boxes the path crosses, 0 when it
   * avoids them all; boxes that hold an end point cannot be avoided and do not count.
   */
  public static int routeAround(AbstractGraphLayout graph, Edge edge, List obstacles, RouteSearch search, int sourceSide,
      int targetSide, List stations) {
    if (edge.isSelfLoop()) {
      routeLoop(graph, edge);
      return 0;
    }
    DoubleRect sourceBox = graph.getNodeRect(edge.source());
    DoubleRect targetBox = graph.getNodeRect(edge.target());
    List sourceEnds = sourceSide != 0 ? fixedEnd(graph.getAbsoluteSourcePoint(edge), sourceSide)
        : endsOf(graph, edge, true, sourceBox);
    List targetEnds = targetSide != 0 ? fixedEnd(graph.getAbsoluteTargetPoint(edge), targetSide)
        : endsOf(graph, edge, false, targetBox);
    List boxes = new ArrayList();
    List ends = new ArrayList();
    boxes.add(sourceBox);
    ends.add(sourceEnds);
    for (int i = 0; stations != null && i < stations.size(); i++) {
      Point2D2 station = (Point2D2) stations.get(i);
      boxes.add(new DoubleRect(station.x, station.y, 0, 0));
      ends.add(fixedEnd(station, 0));
    }
    boxes.add(targetBox);
    ends.add(targetEnds);
    // One leg from each box to the next, round the end boxes of the edge where it does not start or
    // end at them; where a leg goes on straight from the one before, the station is no bend.
    List path = new ArrayList();
    for (int i = 0; i + 1 < boxes.size(); i++) {
      List around = new ArrayList(obstacles);
      if (i > 0) {
        around.add(sourceBox);
      }
      if (i + 2 < boxes.size()) {
        around.add(targetBox);
      }
      List leg = search.route((DoubleRect) boxes.get(i), (List) ends.get(i), (DoubleRect) boxes.get(i + 1),
          (List) ends.get(i + 1), around);
      // Ends that all coincide leave no path.
      if (leg == null) {
        return 0;
      }
      path.addAll(leg);
      // The later legs keep the padding away from the earlier ones.
      for (int j = 0; j + 1 < leg.size(); j++) {
        search.getSegments().add(new PathSegment((Point2D2) leg.get(j), (Point2D2) leg.get(j + 1)));
      }
    }
    path = simplify(path);
    setPath(graph, edge, path);
    Point2D2 first = (Point2D2) path.get(0);
    Point2D2 last = (Point2D2) path.get(path.size() - 1);
    List counted = new ArrayList();
    for (int i = 0; i < obstacles.size(); i++) {
      DoubleRect box = (DoubleRect) obstacles.get(i);
      if (!box.contains(first) && !box.contains(last)) {
        counted.add(box);
      }
    }
    return crossings(new PointList(path), counted);
  }

  private static List fixedEnd(Point2D2 point, int side) {
    List ends = new ArrayList();
    ends.add(new RouteSearch.End(point, side, false, true));
    return ends;
  }

  /**
   * The number of boxes that the segments of the path pass through.
   */
  public static int crossings(PointList path, List boxes) {
    int count = 0;
    Point2D2[] points = path.toArray();
    for (int i = 0; i + 1 < points.length; i++) {
      for (int j = 0; j < boxes.size(); j++) {
        if (crosses(points[i], points[i + 1], (DoubleRect) boxes.get(j))) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * A loop leaves the right side of the node and comes back at its top.
   */
  private static void routeLoop(AbstractGraphLayout graph, Edge edge) {
    DoubleRect box = graph.getNodeRect(edge.source());
    routeLoop(graph, edge, new Point2D2(box.getMaxX(), box.y));
  }

  /**
   * Routes the loop around the corner of its node that lies toward the point: it leaves through
   * the side that faces the point horizontally (the right side for a point straight above or
   * below the center) and comes back through the side that faces it vertically (the top side for
   * a point level with the center).
   */
  public static void routeLoop(AbstractGraphLayout graph, Edge edge, Point2D2 toward) {
    setPath(graph, edge, loopPath(graph.getNodeRect(edge.source()), toward, STUB_LENGTH));
  }

  /**
   * The points of the loop around the corner of the box that lies toward the point, at the given
   * distance from the box (see {@link #routeLoop(AbstractGraphLayout, Edge, Point2D2)}).
   */
  public static List loopPath(DoubleRect box, Point2D2 toward, double distance) {
    Point2D2 center = box.getCenter();
    boolean left = toward.x < center.x;
    boolean below = toward.y > center.y;
    double side = left ? box.x : box.getMaxX();
    double level = below ? box.getMaxY() : box.y;
    double out = left ? side - distance : side + distance;
    double over = below ? level + distance : level - distance;
    List path = new ArrayList();
    path.add(new Point2D2(side, center.y));
    path.add(new Point2D2(out, center.y));
    path.add(new Point2D2(out, over));
    path.add(new Point2D2(center.x, over));
    path.add(new Point2D2(center.x, level));
    return path;
  }

  /**
   * Writes the path (Point2D2) into the graph with fresh points, so that its last point is a
   * different object from all others; a path of one point gets a second one at the same place.
   */
  public static void setPath(AbstractGraphLayout graph, Edge edge, List path) {
    List points = new ArrayList();
    for (int i = 0; i < path.size(); i++) {
      Point2D2 p = (Point2D2) path.get(i);
      points.add(new Point2D2(p.x, p.y));
    }
    // A path needs two points; ends that coincide give a path of length 0.
    if (points.size() == 1) {
      points.add(new Point2D2(((Point2D2) points.get(0)).x, ((Point2D2) points.get(0)).y));
    }
    graph.setEdgePath(edge, new PointList(points));
  }

  /**
   * The ends the constraint allows: one per side bit, or a single end for no side.
   */
  private static List endsOf(AbstractGraphLayout graph, Edge edge, boolean source, DoubleRect box) {
    FixableFlag constraint = source ? FixableFlag.forSource(graph, edge) : FixableFlag.forTarget(graph, edge);
    int sides = constraint == null ? 0 : constraint.getSide();
    List ends = new ArrayList();
    if (constraint != null && constraint.isFixed()) {
      Point2D2 point = source ? graph.getAbsoluteSourcePoint(edge) : graph.getAbsoluteTargetPoint(edge);
      if (sides == 0) {
        ends.add(new RouteSearch.End(point, 0, false, true));
      }
      for (int i = 0; i < SIDES.length; i++) {
        if ((sides & SIDES[i]) != 0) {
          ends.add(new RouteSearch.End(point, SIDES[i], false, true));
        }
      }
    } else if (sides != 0) {
      for (int i = 0; i < SIDES.length; i++) {
        if ((sides & SIDES[i]) != 0) {
          ends.add(new RouteSearch.End(box.getCenter(), SIDES[i], false, false));
        }
      }
    } else {
      ends.add(new RouteSearch.End(box.getCenter(), 0, true, false));
    }
    return ends;
  }

  /**
   * The routes between two points inside the two boxes: straight, the two L-shapes and the two
   * Z-shapes through the middle of the gap between the boxes, then the Z-shapes that lead around
   * both boxes at the given distance, above, below, left and right of them.
   */
  public static List shapes(Point2D2 from, Point2D2 to, DoubleRect sourceBox, DoubleRect targetBox, double distance) {
    List shapes = new ArrayList();
    if (from.x == to.x || from.y == to.y) {
      shapes.add(new Point2D2[] {from, to});
    }
    double middleX = middle(sourceBox.x, sourceBox.getMaxX(), targetBox.x, targetBox.getMaxX(), from.x, to.x, 0.5);
    double middleY = middle(sourceBox.y, sourceBox.getMaxY(), targetBox.y, targetBox.getMaxY(), from.y, to.y, 0.5);
    shapes.add(new Point2D2[] {from, new Point2D2(to.x, from.y), to});
    shapes.add(new Point2D2[] {from, new Point2D2(from.x, to.y), to});
    shapes.add(new Point2D2[] {from, new Point2D2(middleX, from.y), new Point2D2(middleX, to.y), to});
    shapes.add(new Point2D2[] {from, new Point2D2(from.x, middleY), new Point2D2(to.x, middleY), to});
    // Z-shapes whose middle segment runs the distance outside both nodes, above, below, left or
    // right of them: they lead around the nodes when the ends face away from each other.
    double top = Math.min(Math.min(sourceBox.y, targetBox.y), Math.min(from.y, to.y)) - distance;
    double bottom = Math.max(Math.max(sourceBox.getMaxY(), targetBox.getMaxY()), Math.max(from.y, to.y)) + distance;
    double left = Math.min(Math.min(sourceBox.x, targetBox.x), Math.min(from.x, to.x)) - distance;
    double right = Math.max(Math.max(sourceBox.getMaxX(), targetBox.getMaxX()), Math.max(from.x, to.x)) + distance;
    shapes.add(new Point2D2[] {from, new Point2D2(from.x, top), new Point2D2(to.x, top), to});
    shapes.add(new Point2D2[] {from, new Point2D2(from.x, bottom), new Point2D2(to.x, bottom), to});
    shapes.add(new Point2D2[] {from, new Point2D2(left, from.y), new Point2D2(left, to.y), to});
    shapes.add(new Point2D2[] {from, new Point2D2(right, from.y), new Point2D2(right, to.y), to});
    List paths = new ArrayList();
    for (int i = 0; i < shapes.size(); i++) {
      paths.add(simplify(java.util.Arrays.asList((Point2D2[]) shapes.get(i))));
    }
    return paths;
  }

  /**
   * The coordinate at the ratio of the gap between the two intervals, or between the two points
   * when the intervals overlap.
   */
  private static double middle(double sourceMin, double sourceMax, double targetMin, double targetMax, double from, double to, double ratio) {
    if (sourceMax <= targetMin) {
      return sourceMax + ratio * (targetMin - sourceMax);
    }
    if (targetMax <= sourceMin) {
      return sourceMin - ratio * (sourceMin - targetMax);
    }
    return from + ratio * (to - from);
  }

  /**
   * Drops repeated points and points in the middle of a straight run.
   */
  public static List simplify(List path) {
    List result = new ArrayList();
    for (int i = 0; i < path.size(); i++) {
      Point2D2 p = (Point2D2) path.get(i);
      int n = result.size();
      if (n > 0 && p.equals(result.get(n - 1))) {
        continue;
      }
      if (n > 1) {
        Point2D2 a = (Point2D2) result.get(n - 2);
        Point2D2 b = (Point2D2) result.get(n - 1);
        // A point where the path turns back is no point in the middle of a run.
        if ((a.x == b.x && b.x == p.x && (b.y - a.y) * (p.y - b.y) > 0)
            || (a.y == b.y && b.y == p.y && (b.x - a.x) * (p.x - b.x) > 0)) {
          result.remove(n - 1);
        }
      }
      result.add(p);
    }
    return result;
  }

  /**
   * True when the segment passes through the inside of the box; running along its border does
   * not count.
   */
  private static boolean crosses(Point2D2 p, Point2D2 q, DoubleRect box) {
    double minX = Math.min(p.x, q.x);
    double maxX = Math.max(p.x, q.x);
    double minY = Math.min(p.y, q.y);
    double maxY = Math.max(p.y, q.y);
    if (minY == maxY) {
      return minY > box.y && minY < box.getMaxY() && minX < box.getMaxX() && maxX > box.x;
    }
    if (minX == maxX) {
      return minX > box.x && minX < box.getMaxX() && minY < box.getMaxY() && maxY > box.y;
    }
    return minX < box.getMaxX() && maxX > box.x && minY < box.getMaxY() && maxY > box.y;
  }

  /**
   * Moves the end from the node center along the segment toward next to the node border, but
   * not past next.
   */
  public static Point2D2 exitPoint(Point2D2 end, Point2D2 next, DoubleRect box) {
    double x = end.x;
    double y = end.y;
    if (next.x > x) {
      x = Math.min(box.getMaxX(), next.x);
    } else if (next.x < x) {
      x = Math.max(box.x, next.x);
    }
    if (next.y > y) {
      y = Math.min(box.getMaxY(), next.y);
    } else if (next.y < y) {
      y = Math.max(box.y, next.y);
    }
    return new Point2D2(x, y);
  }
}
