package app.layout.grid;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import app.geom.DoubleRect;
import app.geom.OverlapSweep;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BlockRecord;
import app.layout.FixableFlag;
import app.layout.Keys;
import app.util.Maps;
import layout.group.Guide;

/**
 * Partial layouter: places the nodes that the data provider under {@link #AFFECTED_NODES_KEY}
 * marks into the existing drawing and routes their edges; every other node keeps its place.
 * <p>
 * The affected nodes are placed one unit after the other, the unit with the shortest connections
 * first. The scope sets the units: with scope 0 each connected piece of affected nodes moves as a
 * whole and keeps its inner layout, with any other scope each affected node moves alone. A unit
 * aims at the point its neighbours pull it to (its own center when it has no placed neighbour).
 * With overlap policy 1 it takes the free place nearest to that point, where places on the lines
 * that align it with other nodes win when they are hardly farther away; a free place keeps the
 * minimal node distance to every node. A single node prefers the band between the rows of its
 * predecessors and successors that a layering of the drawing gives. With overlap policy 0 the
 * unit goes to its point whatever it overlaps. With compaction every unit looks for its place a
 * second time, once all units have one.
 * </p>
 * <p>
 * The edges at the affected nodes are routed after the placement, in the style of the drawing:
 * straight when all edges are straight, orthogonal when all are orthogonal, else around the other
 * nodes. The maximum duration bounds the search for places; after it only the nearest free place
 * is taken. With group policy 0 group nodes are obstacles like other nodes; with any other policy
 * they are not.
 * </p>
 */
public class Config implements Keys {
  /**
   * Key of the node data provider that marks the nodes this layouter may move.
   */
  public static final Object AFFECTED_NODES_KEY = "app.layout.grid.Config.AFFECTED_NODES";

  /**
   * Key of the node data provider that marks the nodes being placed while the drawing is layered
   * into rows; they do not count for the extent of their row.
   */
  public static final Object MARKED_KEY = "app.layout.grid.Config.MARKED_NODES";

  /**
   * Key of an edge data provider that marks the edges the layering into rows follows; without it,
   * every edge counts.
   */
  public static final Object FIXED_KEY = "app.layout.grid.Config.LAYERING_EDGES";

  /**
   * Key of an edge data provider that marks the edges that decide the band a unit is placed in;
   * without it, every edge to a placed neighbour counts.
   */
  public static final Object RELEVANT_EDGES = "app.layout.grid.Config.RELEVANT_EDGES";

  /**
   * Key of an edge data provider that marks the routed edges that may get side hints at their
   * ends; without it, every edge counts.
   */
  public static final Object ROUTE_FLAG_KEY = "app.layout.grid.Config.ROUTED_EDGES";

  /**
   * Flags that the stages of this layouter test inside their loops; nothing sets them.
   */
  public static boolean stop;
  public static boolean flag;
  public static boolean debugMode;
  public static boolean debugFlag;
  public static boolean singleStep;

  /**
   * Size of the cells of the search for free places, as a share of the minimal node distance.
   */
  private static final double CELL_FACTOR = 0.25;

  private long maximumDuration = Long.MAX_VALUE;
  private byte scope;
  private int minimalNodeDistance = 10;
  private byte groupPolicy;
  private byte overlapPolicy = 1;
  private boolean compactionEnabled;

  /**
   * The end of the time for the search of the run in progress.
   */
  private long deadline;

  /**
   * The edges the run in progress routes, and the router it routes them with.
   */
  private ArrayList routedEdges;
  private EdgeRouter2 router;
  private RouteOptions options;

  public void setMaximumDuration(long maximumDuration) {
    this.maximumDuration = maximumDuration;
  }

  public void setScope(byte scope) {
    this.scope = scope;
  }

  /**
   * Sets the distance placed nodes keep from other nodes.
   */
  public void setMinimalNodeDistance(int minimalNodeDistance) {
    this.minimalNodeDistance = minimalNodeDistance;
  }

  public void setGroupPolicy(byte groupPolicy) {
    this.groupPolicy = groupPolicy;
  }

  public void setOverlapPolicy(byte overlapPolicy) {
    this.overlapPolicy = overlapPolicy;
  }

  public void setCompactionEnabled(boolean compactionEnabled) {
    this.compactionEnabled = compactionEnabled;
  }

  public boolean canLayout(AbstractGraphLayout graph) {
    return true;
  }

  public void doLayout(AbstractGraphLayout graph) {
    new HaloCoreLayouter(this, null).doLayout(graph);
  }

  /**
   * Places the affected nodes and routes their edges. Nothing happens without the provider under
   * {@link #AFFECTED_NODES_KEY}.
   */
  void layoutCore(AbstractGraphLayout graph) {
    NodeMap affected = graph.getDataProvider(AFFECTED_NODES_KEY);
    if (affected == null) {
      return;
    }
    long start = System.currentTimeMillis();
    this.deadline = start + maximumDuration < start ? Long.MAX_VALUE : start + maximumDuration;
    RouteGraph context = new RouteGraph(graph, Math.max(1.0, minimalNodeDistance * CELL_FACTOR));

    // The router reads the style of the drawing before anything moves.
    options = new RouteOptions(graph, Math.max(1.0, minimalNodeDistance / 2.0));
    router = new EdgeRouter2(graph, options, new LayoutStyleStrategy(this));
    router.routeEdges(graph);

    List units = createUnits(graph, affected);
    RowLayouter rows = createRows(graph, affected);
    Set pending = new HashSet();
    for (Iterator it = units.iterator(); it.hasNext();) {
      pending.addAll(((LayoutNode) it.next()).getNodes());
    }
    for (int pass = compactionEnabled ? 2 : 1; pass > 0; pass--) {
      for (Iterator it = units.iterator(); it.hasNext();) {
        LayoutNode unit = (LayoutNode) it.next();
        pending.removeAll(unit.getNodes());
        place(graph, context, unit, pending, rows);
      }
    }

    // The edges at moved nodes start over as straight lines between their nodes.
    PartialEdgeFilter fixedEdges = new PartialEdgeFilter(this, affected, null);
    routedEdges = new ArrayList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (!fixedEdges.getBool(edge)) {
        graph.clearEdgeBends(edge);
        graph.setSourcePoint(edge, Point2D2.ORIGIN);
        graph.setTargetPoint(edge, Point2D2.ORIGIN);
        routedEdges.add(router.refreshState(edge));
      }
    }
    EdgeMap paths = Maps.createEdgeMap();
    AlignLayout align = new AlignLayout(new PartialLayouter(new DelegatingLayouter(this, null), paths), router, paths);
    new RouteSmoother(align, router, paths, align).doLayout(graph);
    router.dispose();

    // The labels of the routed edges go back onto their new paths.
    Set labels = new HashSet();
    for (Iterator it = routedEdges.iterator(); it.hasNext();) {
      BlockRecord[] blocks = graph.getIncidentEdges(((EdgePorts) it.next()).getEdge());
      for (int i = 0; blocks != null && i < blocks.length; i++) {
        labels.add(blocks[i]);
      }
    }
    EdgeRouter2.selectEdgeLabels(graph, labels);
    router = null;
    options = null;
    routedEdges = null;
  }

  /**
   * The routing step of the stages: routes the edges of the run in progress through the router.
   */
  static void layout(Config config, AbstractGraphLayout graph) {
    config.router.routeEdgeList(config.routedEdges, config.options, null, config.router.getRouteState().getLevel());
  }

  /**
   * The units to place, in the order of the overall length of their connections to the nodes
   * that stay, shortest first.
   */
  private List createUnits(AbstractGraphLayout graph, NodeMap affected) {
    List units = new ArrayList();
    IntMap unitOf = Maps.createIntMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node2 start = nc.node();
      if (!affected.getBool(start) || unitOf.get(start) != null) {
        continue;
      }
      NodeCollection members = new NodeCollection();
      members.add(start);
      unitOf.set(start, members);
      for (int i = 0; scope == 0 && i < members.size(); i++) {
        for (NodeCursor neighbors = ((Node2) members.get(i)).neighbors(); neighbors.ok(); neighbors.next()) {
          Node2 neighbor = neighbors.node();
          if (affected.getBool(neighbor) && unitOf.get(neighbor) == null) {
            unitOf.set(neighbor, members);
            members.add(neighbor);
          }
        }
      }
      units.add(new LayoutNode(members, false, false, graph));
    }
    EdgeCostFunction cost = new EdgeCostFunction(this, graph);
    IntMap length = Maps.createIntMap();
    for (Iterator it = units.iterator(); it.hasNext();) {
      LayoutNode unit = (LayoutNode) it.next();
      double sum = 0;
      for (NodeCursor nc = unit.getPath(); nc.ok(); nc.next()) {
        for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next()) {
          Node2 other = ec.edge().opposite(nc.node());
          if (!affected.getBool(other)) {
            sum += cost.distance(nc.node(), other);
          }
        }
      }
      length.setDouble(unit, sum);
    }
    Collections.sort(units, new ConnectorDistanceComparator(this, length));
    return units;
  }

  /**
   * Layers the drawing into rows, with the affected nodes marked so that they do not count for the
   * extent of their rows.
   */
  private RowLayouter createRows(AbstractGraphLayout graph, NodeMap affected) {
    RowLayouter rows = new RowLayouter(minimalNodeDistance);
    NodeMap marked = graph.getDataProvider(MARKED_KEY);
    graph.setDataProvider(MARKED_KEY, affected);
    Guide guide = new Guide(graph);
    rows.layout(graph, guide);
    guide.dispose();
    if (marked != null) {
      graph.setDataProvider(MARKED_KEY, marked);
    } else {
      graph.removeDataProvider(MARKED_KEY);
    }
    return rows;
  }

  /**
   * Moves the unit, with its inner edges, to its place.
   */
  private void place(AbstractGraphLayout graph, RouteGraph context, LayoutNode unit, Set pending, RowLayouter rows) {
    double cell = RouteGraph.getCellSize(context);
    Set neighbors = new HashSet();
    double dx = 0;
    double dy = 0;
    int count = 0;
    for (NodeCursor nc = unit.getPath(); nc.ok(); nc.next()) {
      Node2 node = nc.node();
      for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
        Node2 other = ec.edge().opposite(node);
        if (!unit.contains(other) && !pending.contains(other)) {
          neighbors.add(other);
          if (!unit.getMovedItems().contains(ec.edge())) {
            unit.addMovedItem(ec.edge());
          }
          dx += graph.getCenterX(other) - graph.getCenterX(node);
          dy += graph.getCenterY(other) - graph.getCenterY(node);
          count++;
        }
      }
    }
    Point2D2 center = unit.getCenter();
    Point2D2 goal = count == 0 ? center : new Point2D2(center.x + dx / count, center.y + dy / count);

    Point2D2 target = goal;
    if (overlapPolicy != 0) {
      Rectangle2D bounds = unit.getBounds();
      ObstacleRegion region = obstacles(graph, unit, pending);
      if (unit.size() == 1 && rows != null) {
        region.obstacleBox = rows.placeNode(unit.getBaseBounds(), graph, null);
        region.hasPartial = true;
      }
      region.computeHalos(new DoubleRect(0, 0, bounds.getWidth(), bounds.getHeight()), cell);
      target = nearestFree(graph, region, goal, cell, bounds);
      if (target == null) {
        // Without a free place in the band, the whole drawing is searched.
        region.enabled = false;
        target = nearestFree(graph, region, goal, cell, bounds);
      }
      if (target == null) {
        target = goal;
      }
      if (System.currentTimeMillis() < deadline) {
        Point2D2 aligned = alignedPlace(graph, context, unit, neighbors, goal, region, cell);
        if (aligned != null && Point2D2.distance(aligned, goal) <= Point2D2.distance(target, goal) + minimalNodeDistance) {
          target = aligned;
        }
      }
    }
    SelectionGroup group = new SelectionGroup(context, unit, unit.getNodes(), true, null);
    group.translate(target.x - center.x, target.y - center.y);
    unit.updateBounds();
  }

  /**
   * The boxes the unit must keep clear of: the nodes outside the unit that are not waiting for
   * their place, grown by the minimal node distance.
   */
  private ObstacleRegion obstacles(AbstractGraphLayout graph, LayoutNode unit, Set pending) {
    ObstacleRegion region = new ObstacleRegion();
    ComponentMembership inUnit = new ComponentMembership(this, unit);
    Guide guide = groupPolicy != 0 && Guide.isGrouped(graph) ? new Guide(graph) : null;
    double d = minimalNodeDistance;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node2 node = nc.node();
      if (inUnit.getBool(node) || pending.contains(node) || guide != null && guide.isGroupNode(node)) {
        continue;
      }
      DoubleRect box = graph.getNodeRect(node);
      region.haloList.add(new DoubleRect(box.x - d, box.y - d, box.width + 2 * d, box.height + 2 * d));
    }
    return region;
  }

  /**
   * The free place nearest to the goal, searched ring by ring of cells around it; null when the
   * region allows none within its limit.
   */
  private static Point2D2 nearestFree(AbstractGraphLayout graph, ObstacleRegion region, Point2D2 goal, double cell,
      Rectangle2D unit) {
    Rectangle2D all = graph.getGraphBounds();
    int reach = (int) Math.ceil((all.getWidth() + all.getHeight() + 2 * (unit.getWidth() + unit.getHeight())) / cell) + 2;
    int limit = Math.min(region.getLimit(), reach + (int) Math.ceil(Point2D2.distance(goal.x, goal.y, all.getCenterX(), all.getCenterY()) / cell));
    long gx = Math.round(goal.x / cell);
    long gy = Math.round(goal.y / cell);
    Point2D2 best = null;
    double bestDistance = Double.MAX_VALUE;
    for (int ring = 0; ring <= limit && best == null; ring++) {
      for (long x = gx - ring; x <= gx + ring; x++) {
        for (long y = gy - ring; y <= gy + ring; y += (x == gx - ring || x == gx + ring) ? 1 : 2 * ring) {
          Point2D2 place = new Point2D2(x * cell, y * cell);
          double distance = Point2D2.distance(place, goal);
          if (distance < bestDistance && region.isClear(new Point2D2(x, y))) {
            best = place;
            bestDistance = distance;
          }
          if (ring == 0) {
            break;
          }
        }
      }
    }
    return best;
  }

  /**
   * The best free place where lines that align the unit with other nodes cross, in the order of
   * the rings around the goal; null when none is free.
   */
  private Point2D2 alignedPlace(AbstractGraphLayout graph, RouteGraph context, LayoutNode unit, Set neighbors,
      Point2D2 goal, ObstacleRegion region, double cell) {
    ChannelPlacer placer = new ChannelPlacer();
    placer.setGap(minimalNodeDistance);
    SortedSet lines = placer.placeLabels(graph, unit, neighbors, goal, true);
    PairCollector crossings = new PairCollector();
    OverlapSweep.detect(lines, crossings);
    List places = new ArrayList(crossings.getPairs());
    Collections.sort(places, new PartialComparator(context, goal.x, goal.y));
    for (Iterator it = places.iterator(); it.hasNext() && System.currentTimeMillis() < deadline;) {
      PartialPoint place = (PartialPoint) it.next();
      if (region.isClear(new Point2D2(place.x / cell, place.y / cell))) {
        return new Point2D2(place.x, place.y);
      }
    }
    return null;
  }

  /**
   * The gap between the two boxes: 0 when they overlap or touch, else the shortest distance
   * between their borders.
   */
  static double distance(DoubleRect a, DoubleRect b) {
    return a.distanceTo(b);
  }

  /**
   * True when the edge has a port constraint with a side at that end.
   */
  static boolean isPortFixed(Edge edge, NodeMap constraints) {
    FixableFlag constraint = constraints == null ? null : (FixableFlag) constraints.get(edge);
    return constraint != null && !constraint.isAny();
  }

  /**
   * True when the edge belongs to a port group at that end.
   */
  static boolean isGroupFixed(Edge edge, NodeMap groups) {
    return groups != null && groups.get(edge) != null;
  }
}
