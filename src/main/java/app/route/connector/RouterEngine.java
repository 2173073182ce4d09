package app.route.connector;

import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.layout.CompositeLayouter;
import app.graph.layout.RouteSearch;
import app.layout.AbstractGraphLayout;
import app.layout.Port;
import app.layout.PortSide;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Routes the edges of a run with the orthogonal search of {@link CompositeLayouter#routeAround}.
 * Each edge runs through its route edges, around the obstacles the stages found and those added
 * to the sink, on the grid where one is set, and keeps the padding away from the segments of the
 * edges that keep their paths and of those already routed in the run. Unless the session skips its
 * checks, an edge is routed preferring on a tie either orientation of its first segment and keeps
 * the cheaper route: fewer crossed boxes, then the lower cost on the {@link OrthogonalCostGrid} of
 * the cells it passes; on equal cost the preferred orientation wins. A loop goes around the corner of
 * its node toward the free point {@link ConnectorRouter#computeRoute} finds away from the node's
 * other edges.
 */
class RouterEngine {
  /**
   * The length of route that costs as much as one bend.
   */
  private static final double BEND_LENGTH = 50;

  /**
   * The distance, beyond the spacing, at which the search for a loop's corner looks from its node.
   */
  private static final double LOOP_CLEARANCE = 10;

  final AbstractGraphLayout graph;
  private final RoutingState state;
  private final LayoutSink sink;
  private final boolean verticalFirst;
  private final RouteStage[] stages;
  private final ConnectorRouter connector;
  private final double spacing;
  private final double padding;
  private final BendContext grid;
  private final List obstacles;
  private final HashSet routed = new HashSet();
  private List routeBoxes = new ArrayList();
  private final RouterSession session = new RouterSession();
  private final RouteGraphFactory factory = new RouteGraphFactory();
  private final LayoutMetrics metrics = new LayoutMetrics(1, 1);

  /**
   * The obstacles are arrays of a box and the node it belongs to (null for a label box). The grid
   * may be null.
   */
  RouterEngine(AbstractGraphLayout graph, RoutingState state, LayoutSink sink, boolean verticalFirst,
      RouteStage[] stages, ConnectorRouter connector, double spacing, double padding, BendContext grid, List obstacles) {
    this.graph = graph;
    this.state = state;
    this.sink = sink;
    this.verticalFirst = verticalFirst;
    this.stages = stages;
    this.connector = connector;
    this.spacing = spacing;
    this.padding = padding;
    this.grid = grid;
    this.obstacles = obstacles;
  }

  RouterSession getSession() {
    return session;
  }

  /**
   * The boxes (DoubleRect) around the segments of other routes that the next routes avoid crossing,
   * where that keeps their bends on the grid.
   */
  void setRouteBoxes(List routeBoxes) {
    this.routeBoxes = routeBoxes;
  }

  /**
   * The boxes the edge must avoid: the obstacles but those of its own end nodes, and the
   * obstacles registered in the sink that cost something to cross.
   */
  List boxesFor(Edge edge) {
    List boxes = new ArrayList();
    for (int i = 0; i < obstacles.size(); i++) {
      Object[] obstacle = (Object[]) obstacles.get(i);
      if (obstacle[1] != edge.source() && obstacle[1] != edge.target()) {
        boxes.add(obstacle[0]);
      }
    }
    List added = sink.obstacles();
    for (int i = 0; i < added.size(); i++) {
      Obstacle obstacle = (Obstacle) added.get(i);
      if (obstacle.getCost() > 0) {
        boxes.add(obstacle.getBounds());
      }
    }
    return boxes;
  }

  /**
   * Routes the edge around its boxes. Returns the number of boxes the path crosses.
   */
  int routeEdge(Edge edge) {
    return routeGroup(state.routeGroupOf(edge, sink), boxesFor(edge));
  }

  /**
   * Routes the route edges of the group one after the other around the boxes and writes the joined
   * path into the edge. A route edge runs from the box it starts at to the box it ends at: a node
   * keeps its own box, a port marker or an obstacle gets a node of its box while the route edge is
   * routed. An end at such a box, or at a node the router created, stays at the point of its first
   * port and leaves or enters through that port's side; an end at a node of the graph follows the
   * port constraints. A group of one route edge between the nodes of the edge passes the stations
   * of the edge's descriptor ({@link VertexState#getPoints}) in their order. Returns the number of
   * boxes the path crosses. From then on the other routes keep the padding away from the path.
   */
  int routeGroup(RouteGroup group, List boxes) {
    Edge edge = group.edge;
    routed.add(edge);
    List routes = group.getEdges();
    RouteEdge first = (RouteEdge) routes.get(0);
    if (routes.size() == 1 && first.getStartOverlay().getData() == edge.source()
        && first.getEndOverlay().getData() == edge.target()) {
      if (edge.isSelfLoop()) {
        routeLoop(edge);
        return 0;
      }
      return routeCheaper(edge, edge, boxes, endSide(edge.source(), first.getStartMarkers()),
          endSide(edge.target(), first.getEndMarkers()), state.routeOf(edge).getPoints());
    }
    List points = new ArrayList();
    int crossings = 0;
    for (int i = 0; i < routes.size(); i++) {
      int[] crossed = new int[1];
      Point2D2[] path = routePiece((RouteEdge) routes.get(i), boxes, 0, crossed);
      crossings += crossed[0];
      for (int j = 0; j < path.length; j++) {
        if (points.isEmpty() || !points.get(points.size() - 1).equals(path[j])) {
          points.add(path[j]);
        }
      }
    }
    // Where a route edge goes on straight from the one before, the joint is no bend.
    ItemList joined = new ItemList(points);
    ConnectorRouter2.removeRedundantPoints(joined);
    CompositeLayouter.setPath(graph, edge, joined);
    return crossings;
  }

  /**
   * The path of the route edge around the boxes, routed as an edge of the graph between the nodes
   * of its end boxes that is removed again. A start side other than 0 makes the route leave its
   * start that way when the start is no node of the graph. The number of boxes the path crosses
   * goes into the array.
   */
  private Point2D2[] routePiece(RouteEdge route, List boxes, int startSide, int[] crossings) {
    List temporary = new ArrayList();
    Node2 source = nodeOf(route.getStartOverlay(), temporary);
    Node2 target = nodeOf(route.getEndOverlay(), temporary);
    Edge piece = graph.createEdge(source, target);
    int sourceSide = placeEnd(piece, source, route.getStartMarkers(), temporary, true);
    int targetSide = placeEnd(piece, target, route.getEndMarkers(), temporary, false);
    if (startSide != 0 && temporary.contains(source)) {
      sourceSide = startSide;
    }
    // An end box that costs nothing to cross, such as a label box the route passes, is no
    // obstacle of the route edge.
    List own = new ArrayList(boxes);
    if (route.getCosts().getSourceCost() == 0) {
      own.remove(route.getStartOverlay().getBounds());
    }
    if (route.getCosts().getTargetCost() == 0) {
      own.remove(route.getEndOverlay().getBounds());
    }
    // The end nodes of the edge are obstacles of a route edge that neither starts nor ends at them.
    Edge owner = route.getEdge();
    Node2[] ends = {owner.source(), owner.target()};
    for (int j = 0; j < ends.length; j++) {
      if (route.getStartOverlay().getData() != ends[j] && route.getEndOverlay().getData() != ends[j]) {
        own.add(graph.getNodeRect(ends[j]));
      }
    }
    crossings[0] = routeCheaper(piece, route.getEdge(), own, sourceSide, targetSide, null);
    Point2D2[] path = graph.getEdgePathWithEnds(piece).toArray();
    graph.removeEdge(piece);
    for (int j = 0; j < temporary.size(); j++) {
      graph.removeNode((Node2) temporary.get(j));
    }
    return path;
  }

  /**
   * The path the tracker's route edge would take around the tracker's boxes, as items of one half
   * segment each; the graph keeps its paths. With an entry side the route edge leaves a start that
   * is no node of the graph heading the way of a segment whose side is opposite to it.
   */
  EdgePath route(ObstacleTracker tracker, PortSide entry) {
    int startSide = entry == null ? 0 : headingOf(entry.opposite());
    return pathOf(routePiece(tracker.getRoute(), tracker.getBoxes(), startSide, new int[1]));
  }

  /**
   * The items of the path: two per segment, each of one half of it, with the side on the left of
   * the segment's direction and the segment's shape. A path that does not move gets the two
   * items of a segment of no length, taken as heading right.
   */
  static EdgePath pathOf(Point2D2[] points) {
    EdgePath path = new EdgePath();
    for (int i = 0; i + 1 < points.length; i++) {
      int heading = headingOf(new PathSegment(points[i], points[i + 1]));
      if (heading != 0) {
        addItems(path, points[i], points[i + 1], sideOf(heading), i);
      }
    }
    if (path.size() == 0) {
      addItems(path, points[0], points[0], PortSide.NORTH, 0);
    }
    return path;
  }

  private static void addItems(EdgePath path, Point2D2 start, Point2D2 end, PortSide side, int index) {
    SegmentShape shape = new SegmentShape(Geometry.of(start, end), index);
    Point2D2 middle = new PathSegment(start, end).getBounds().getCenter();
    path.add(new app.route.connector.PathSegment(new LayoutStore(new PathSegment(start, middle).getBounds()), side, shape));
    path.add(new app.route.connector.PathSegment(new LayoutStore(new PathSegment(middle, end).getBounds()), side, shape));
  }

  /**
   * The side on the left of the heading: north heading right, east heading down, south heading
   * left, west heading up.
   */
  private static PortSide sideOf(int heading) {
    return heading == 4 ? PortSide.NORTH : heading == 2 ? PortSide.EAST : heading == 8 ? PortSide.SOUTH : PortSide.WEST;
  }

  /**
   * The heading of a segment whose left side is the given one.
   */
  private static int headingOf(PortSide side) {
    return side == PortSide.NORTH ? 4 : side == PortSide.EAST ? 2 : side == PortSide.SOUTH ? 8 : 1;
  }

  /**
   * Routes the edge preferring on a tie a first segment of the preferred orientation and, unless
   * the session skips its checks, of the other one too, and keeps the route that crosses fewer
   * boxes, then the one of lower cost. The edge is a piece of the owner or the owner itself. The route
   * passes the stations (Point2D2) in their order, when there are any.
   */
  private int routeCheaper(Edge edge, Edge owner, List boxes, int sourceSide, int targetSide, List stations) {
    int crossings = CompositeLayouter.routeAround(graph, edge, boxes, search(edge, owner, verticalFirst), sourceSide, targetSide,
        stations);
    if (session.isSkipChecks()) {
      return crossings;
    }
    PointList preferred = graph.getEdgePathWithEnds(edge);
    int other = CompositeLayouter.routeAround(graph, edge, boxes, search(edge, owner, !verticalFirst), sourceSide, targetSide,
        stations);
    if (other < crossings || other == crossings && cost(graph.getEdgePathWithEnds(edge)) < cost(preferred)) {
      return other;
    }
    graph.setEdgePath(edge, preferred);
    return crossings;
  }

  /**
   * The search for the edge, a piece of the owner or the owner itself: with the padding, the grid,
   * the route boxes and the segments of the other edges that keep their paths or are routed
   * already, but those of the owner and of the pieces of the edge the owner was split from.
   */
  private RouteSearch search(Edge edge, Edge owner, boolean verticalFirst) {
    RouteSearch search = new RouteSearch(0.5, verticalFirst);
    search.setPadding(padding);
    search.getRouteBoxes().addAll(routeBoxes);
    if (grid != null) {
      search.setGrid(grid.getStep(), grid.getOrigin());
    }
    for (EdgeCursor edges = graph.edgeCursor(); edges.ok(); edges.next()) {
      Edge other = edges.edge();
      if (other != edge && other != owner && state.getGroup(other) != state.getGroup(owner)
          && (!state.isRouted(other) || routed.contains(other))) {
        PointList path = graph.getEdgePathWithEnds(other);
        for (int i = 0; i < path.segmentCount(); i++) {
          search.getSegments().add(path.getSegment(i));
        }
      }
    }
    return search;
  }

  /**
   * Routes the loop around the corner of its node toward the free point near the node that lies
   * away from the node's other edges; a node without other edges gets its loop at the upper right.
   * With a grid, the bends of the loop lie on it.
   */
  private void routeLoop(Edge loop) {
    Node2 node = loop.source();
    EdgeGroup others = new EdgeGroup();
    for (EdgeCursor edges = node.edges(); edges.ok(); edges.next()) {
      if (!edges.edge().isSelfLoop()) {
        others.add(edges.edge());
      }
    }
    DoubleRect box = graph.getNodeRect(node);
    Point2D2 toward = others.isEmpty() ? new Point2D2(box.getMaxX(), box.y)
        : connector.computeRoute(new NodeBox(node, others, true), graph, state, spacing + LOOP_CLEARANCE);
    CompositeLayouter.routeLoop(graph, loop, toward);
    if (grid != null) {
      Point2D2[] path = graph.getEdgePathWithEnds(loop).toArray();
      double y = gridLineInside(path[0].y, box.y, box.getMaxY(), false);
      double x = gridLineInside(path[4].x, box.x, box.getMaxX(), true);
      // The lines outside the node move to the next grid line further out.
      double out = path[1].x > path[0].x ? GridSnapper.snapHigh(path[1].x, true, grid)
          : GridSnapper.snapLow(path[1].x, true, grid);
      double over = path[2].y > path[4].y ? GridSnapper.snapHigh(path[2].y, false, grid)
          : GridSnapper.snapLow(path[2].y, false, grid);
      List points = new ArrayList();
      points.add(new Point2D2(path[0].x, y));
      points.add(new Point2D2(out, y));
      points.add(new Point2D2(out, over));
      points.add(new Point2D2(x, over));
      points.add(new Point2D2(x, path[4].y));
      CompositeLayouter.setPath(graph, loop, points);
    }
  }

  /**
   * The grid line strictly between min and max nearest to the coordinate, or the coordinate when
   * there is none.
   */
  private double gridLineInside(double value, double min, double max, boolean vertical) {
    double low = GridSnapper.snapLow(value, vertical, grid);
    double high = GridSnapper.snapHigh(value, vertical, grid);
    double nearest = value - low <= high - value ? low : high;
    double other = nearest == low ? high : low;
    return nearest > min && nearest < max ? nearest : other > min && other < max ? other : value;
  }

  /**
   * The side through which an end at the node must leave or enter: the side of its first port
   * for a node the router created, else 0.
   */
  private int endSide(Node2 node, Collection ports) {
    return state.createdNodes().contains(node) ? sideOf(ports) : 0;
  }

  /**
   * The side of the first port with a single side, or 0.
   */
  static int sideOf(Collection ports) {
    if (ports == null || ports.isEmpty()) {
      return 0;
    }
    int side = ((Port) ports.iterator().next()).getSide();
    return side == 1 || side == 2 || side == 4 || side == 8 ? side : 0;
  }

  /**
   * The node of the box: the node the box belongs to, or a new node of the box.
   */
  private Node2 nodeOf(RoutedItem overlay, List temporary) {
    if (overlay.getData() instanceof Node2) {
      return (Node2) overlay.getData();
    }
    DoubleRect box = overlay.getBounds();
    Node2 node = graph.createNode();
    graph.setSize(node, box.width, box.height);
    graph.setLocationXY(node, box.x, box.y);
    temporary.add(node);
    return node;
  }

  /**
   * Puts the end of the piece at its node's first port when the node is a box of no node of the
   * graph or one the router created, and returns the port's side; otherwise returns 0.
   */
  private int placeEnd(Edge piece, Node2 node, Collection ports, List temporary, boolean source) {
    if (!temporary.contains(node) && !state.createdNodes().contains(node)) {
      return 0;
    }
    if (ports != null && !ports.isEmpty()) {
      Port port = (Port) ports.iterator().next();
      Point2D2 offset = new Point2D2(port.getX(), port.getY());
      if (source) {
        graph.setSourcePoint(piece, offset);
      } else {
        graph.setTargetPoint(piece, offset);
      }
    }
    return sideOf(ports);
  }

  /**
   * The cells a path passes: one per segment, with what the stages store for its box.
   */
  List cellsOf(PointList path) {
    List cells = new ArrayList();
    for (int i = 0; i < path.segmentCount(); i++) {
      cells.add(cellOf(path.getSegment(i).getBounds()));
    }
    return cells;
  }

  private LayoutStore cellOf(DoubleRect bounds) {
    LayoutStore cell = new LayoutStore(bounds);
    for (int i = 0; i < stages.length; i++) {
      stages[i].collect(cell);
    }
    return cell;
  }

  /**
   * The cost of the path on the cost grids of its cells: each segment passes its cell straight
   * through, at a cost that grows with its length, plus one bend for every node whose spacing it
   * enters without touching its box; each turn from one segment into the next costs its bends.
   */
  double cost(PointList path) {
    double cost = 0;
    int previous = 0;
    for (int i = 0; i < path.segmentCount(); i++) {
      PathSegment segment = path.getSegment(i);
      int heading = headingOf(segment);
      if (heading == 0) {
        continue;
      }
      if (previous != 0) {
        Point2D2 joint = segment.getStart();
        cost += costThrough(new OrthogonalCostGrid(cellOf(new DoubleRect(joint.x, joint.y, 0, 0)), factory), previous, heading);
      }
      OrthogonalCostGrid grid = new OrthogonalCostGrid(cellOf(segment.getBounds()), factory);
      cost += costThrough(grid, heading, heading) + grid.getNodeSet().size() * metrics.getUnitCost();
      previous = heading;
    }
    return cost;
  }

  /**
   * The cost of entering the grid's cell heading one way and leaving it heading the other.
   */
  private double costThrough(OrthogonalCostGrid grid, int entering, int leaving) {
    grid.addCornerCosts(factory, metrics, BEND_LENGTH);
    return GridEdgeCost.costOf(grid.cornerEdge(inIndex(opposite(entering)), outIndex(leaving)));
  }

  /**
   * The side the segment heads to: 1 up, 2 down, 4 right, 8 left, 0 for a point.
   */
  private static int headingOf(PathSegment segment) {
    if (segment.getDeltaX() > 0) {
      return 4;
    }
    if (segment.getDeltaX() < 0) {
      return 8;
    }
    if (segment.getDeltaY() > 0) {
      return 2;
    }
    return segment.getDeltaY() < 0 ? 1 : 0;
  }

  private static int opposite(int side) {
    return side == 1 ? 2 : side == 2 ? 1 : side == 4 ? 8 : 4;
  }

  /**
   * The grid node at which a route enters a cell through the side: 0 left, 2 bottom, 4 right,
   * 6 top; the node at which it leaves through the side is the next one.
   */
  private static int inIndex(int side) {
    return side == 8 ? 0 : side == 2 ? 2 : side == 4 ? 4 : 6;
  }

  private static int outIndex(int side) {
    return inIndex(side) + 1;
  }
}
