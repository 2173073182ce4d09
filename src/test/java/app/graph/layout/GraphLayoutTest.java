package app.graph.layout;

import static app.layout.Drawings.node;
import static app.layout.Drawings.path;
import static app.layout.Drawings.pathOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.DefaultGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.FixableFlag;
import app.layout.Keys;
import app.layout.PortConstraintKeys;
import app.layout.PortSide;
import app.layout.model.GroupEdge;
import app.layout.model.GroupMark;
import app.layout.model.GroupNode;
import app.layout.model.GroupState;
import app.route.connector.ConnectorTest;
import app.route.connector.RouterState;
import app.util.ForwardingMap;
import app.util.Maps;
import layout.group.GroupingDataKeys;

class GraphLayoutTest {
  private static final double EPS = 1e-9;

  /**
   * True when the point lies on the border of the box.
   */
  private static boolean onBorder(Point2D2 p, DoubleRect box) {
    return new DoubleRect(box.x - EPS, box.y - EPS, box.width + 2 * EPS, box.height + 2 * EPS).contains(p)
        && !new DoubleRect(box.x + EPS, box.y + EPS, box.width - 2 * EPS, box.height - 2 * EPS).contains(p);
  }

  /**
   * The path starts on the source box, ends on the target box, has only horizontal and vertical
   * segments and passes through no node but the given ones.
   */
  private static void assertRouted(AbstractGraphLayout graph, Edge edge, Node2... passed) {
    PointList path = graph.getEdgePathWithEnds(edge);
    String text = path.toString();
    assertTrue(onBorder(path.first(), graph.getNodeRect(edge.source())), "start of " + text);
    assertTrue(onBorder(path.last(), graph.getNodeRect(edge.target())), "end of " + text);
    for (int i = 0; i < path.segmentCount(); i++) {
      assertTrue(path.getSegment(i).isHorizontal() || path.getSegment(i).isVertical(), "orthogonal " + text);
    }
    List allowed = new ArrayList(List.of(passed));
    allowed.add(edge.source());
    allowed.add(edge.target());
    List boxes = new ArrayList();
    for (NodeCursor nodes = graph.nodes(); nodes.ok(); nodes.next()) {
      if (!allowed.contains(nodes.node())) {
        boxes.add(graph.getNodeRect(nodes.node()));
      }
    }
    assertEquals(0, CompositeLayouter.crossings(path, boxes), text);
  }

  /**
   * Two clusters of four nodes, far apart, with diagonal edges inside each cluster and between
   * them.
   */
  private static DefaultGraphLayout clusters() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    for (int c = 0; c < 2; c++) {
      double x = c * 800;
      Node2 a = node(graph, x, 0);
      Node2 b = node(graph, x + 150, 100);
      Node2 d = node(graph, x, 200);
      Node2 e = node(graph, x + 150, 300);
      graph.createEdge(a, b);
      graph.createEdge(b, d);
      graph.createEdge(d, e);
      graph.createEdge(a, e);
    }
    graph.createEdge(graph.getNodeArray()[1], graph.getNodeArray()[4]);
    graph.createEdge(graph.getNodeArray()[3], graph.getNodeArray()[6]);
    return graph;
  }

  @Test
  void orthogonalLayouterRoutesTheCrossingEdgesAndThenEachCell() {
    DefaultGraphLayout graph = clusters();
    RouterState router = new RouterState();
    OrthogonalLayouter layouter = new OrthogonalLayouter(router);
    layouter.setThreshold(8);
    layouter.doLayout(graph);

    assertEquals(8, graph.nodeCount());
    assertEquals(10, graph.edgeCount());
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertRouted(graph, ec.edge());
    }
    // The router is left as it was found.
    assertEquals(0, router.getMode());
    assertEquals(null, graph.getDataProvider(router.getEdgeKey()));

    // Below the threshold the router runs once on the whole graph, with the same result.
    DefaultGraphLayout whole = clusters();
    layouter.setThreshold(1000);
    layouter.doLayout(whole);
    DefaultGraphLayout direct = clusters();
    router.doLayout(direct);
    for (int i = 0; i < whole.edgeCount(); i++) {
      assertEquals(pathOf(direct, direct.getEdgeArray()[i]), pathOf(whole, whole.getEdgeArray()[i]));
    }
  }

  /**
   * The free boxes of OrthogonalLayouter join a box to their right only at the same height: the
   * own box of a node, 80 high, and the grid cell of 50 beside it stay apart, so no free box covers
   * the crossing node below that cell.
   */
  @Test
  void freeBoxesOfDifferentHeightsAreNotMerged() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 crossing = node(graph, 0, 0, 20, 20);
    node(graph, 25, 0, 25, 80);
    node(graph, 50, 0, 40, 40);
    Node2 below = node(graph, 60, 55, 20, 20);
    IntMap crossingNodes = Maps.create();
    crossingNodes.setBool(crossing, true);
    crossingNodes.setBool(below, true);
    Set regions = new OrthogonalLayouter(new RouterState()).buildGridRegions(graph, crossingNodes, 50);
    assertEquals(2, regions.size());
    for (Object region : regions) {
      assertFalse(((Rectangle2D) region).intersects(60, 55, 20, 20), region.toString());
    }
  }

  /**
   * Keys of start, middle and end type at one position sort into the same order whatever order
   * they come in.
   */
  @Test
  void positionKeysOfEveryTypeAtOnePositionSortIntoOneOrder() {
    PositionKey start = new PositionKey(PositionKey.KIND_START, 100) {};
    PositionKey middle = new PositionKey(PositionKey.KIND_MIDDLE, 100) {};
    PositionKey end = new PositionKey(PositionKey.KIND_END, 100) {};
    List keys = new ArrayList(List.of(start, end, middle));
    List reversed = new ArrayList(List.of(middle, end, start));
    keys.sort(null);
    reversed.sort(null);
    assertEquals(List.of(end, middle, start), keys);
    assertEquals(keys, reversed);
  }

  @Test
  void theSelectedAreaStagesNeedTheRouterInTheirChain() {
    DefaultGraphLayout graph = clusters();
    Keys other = new CompositeLayouter();
    assertThrows(IllegalStateException.class, () -> new OrthogonalLayouter(other).doLayout(graph));
    assertThrows(IllegalStateException.class, () -> new OrthogonalLayouter2(other).doLayout(graph));
    // The router is found behind another stage; in mode 0 it routes the whole graph.
    BoundaryClampStage clamp = new BoundaryClampStage();
    clamp.setDelegate(new RouterState());
    OrthogonalLayouter2 framed = new OrthogonalLayouter2(clamp);
    framed.setThreshold(0);
    framed.doLayout(graph);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertRouted(graph, ec.edge());
    }
  }

  @Test
  void orthogonalLayouter2RoutesTheSelectionInsideAFrameAndLeavesTheRest() {
    DefaultGraphLayout graph = clusters();
    Edge selected = graph.getEdgeArray()[0];
    Edge far = graph.getEdgeArray()[5];
    String farBefore = pathOf(graph, far);
    EdgeMap marks = Maps.createEdgeMap();
    marks.setBool(selected, true);
    graph.setDataProvider(RouterState.AFFECTED_EDGES, marks);
    RouterState router = new RouterState();
    router.setMode((byte) 2);
    OrthogonalLayouter2 layouter = new OrthogonalLayouter2(router);
    layouter.setThreshold(10);
    layouter.doLayout(graph);

    assertRouted(graph, selected);
    assertEquals(farBefore, pathOf(graph, far));
    // The frame nodes are gone and every node and edge taken out is back.
    assertEquals(8, graph.nodeCount());
    assertEquals(10, graph.edgeCount());
    assertSame(marks, graph.getDataProvider(RouterState.AFFECTED_EDGES));
  }

  /**
   * A group node at (200, 0) sized 200 x 200 with a child inside, and a node outside it; the
   * edge to the group and the edge to the child.
   */
  @Test
  void groupNodeRouterStageEndsTheEdgesAtGroupsOnTheirBorders() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 group = node(graph, 200, 0, 200, 200);
    Node2 child = node(graph, 280, 80);
    Node2 outside = node(graph, 0, 300);
    Node2 above = node(graph, 500, -200);
    Edge toGroup = graph.createEdge(outside, group);
    Edge toChild = graph.createEdge(outside, child);
    Edge fromGroup = graph.createEdge(group, above);
    IntMap ids = Maps.create();
    IntMap parents = Maps.create();
    IntMap groups = Maps.create();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      ids.set(nc.node(), nc.node());
    }
    parents.set(child, group);
    groups.setBool(group, true);
    graph.setDataProvider(GroupingDataKeys.NODE_ID_KEY, ids);
    graph.setDataProvider(GroupingDataKeys.PARENT_ID_KEY, parents);
    graph.setDataProvider(GroupingDataKeys.GROUP_KEY, groups);
    graph.setDataProvider(GroupingDataKeys.GROUP_NODE_KEY, groups);

    RouterState router = new RouterState();
    router.setGroupSpacing(10);
    GroupNodeRouterStage stage = new GroupNodeRouterStage(router);
    stage.doLayout(graph);

    assertSame(group, toGroup.target());
    assertSame(group, fromGroup.source());
    assertRouted(graph, toGroup);
    assertRouted(graph, fromGroup);
    // The edge into the group passes its border on the way to the child.
    assertRouted(graph, toChild, group);
    assertEquals(4, graph.nodeCount());
    assertEquals(3, graph.edgeCount());
    assertEquals(0, router.getMode());
    assertEquals(null, graph.getDataProvider(router.getAffectedEdgesKey()));
    assertEquals(null, graph.getDataProvider(GroupNodeRouterStage.BORDER_NODE_KEY));
  }

  @Test
  void boundaryClampStageRunsItsDelegateAndMovesTheEndsOntoTheNodes() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 200, 100);
    Node2 c = node(graph, 0, 200);
    Edge routed = graph.createEdge(a, b);
    Edge kept = graph.createEdge(c, b);
    graph.setEdgeEndpoints(kept, new Point2D2(-30, 250), new Point2D2(300, 115));
    EdgeMap marks = Maps.createEdgeMap();
    marks.setBool(routed, true);
    graph.setDataProvider(RouterState.AFFECTED_EDGES, marks);
    RouterState router = new RouterState();
    router.setMode((byte) 2);
    BoundaryClampStage stage = new BoundaryClampStage();
    stage.setDelegate(router);
    stage.doLayout(graph);

    assertRouted(graph, routed);
    // Each coordinate is clamped on its own: (-30, 250) to the corner below the left side,
    // (300, 115) straight left onto the right side.
    PointList path = graph.getEdgePathWithEnds(kept);
    assertEquals(new Point2D2(0, 230), path.first());
    assertEquals(new Point2D2(240, 115), path.last());
  }

  @Test
  void collinearBendHiderHidesTheBendsOnALineWhileTheCoreRuns() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0, 20, 20);
    Node2 b = node(graph, 190, 190, 20, 20);
    Node2 c = node(graph, 0, 300);
    Node2 d = node(graph, 300, 300);
    Edge bent = graph.createEdge(a, b);
    Edge other = graph.createEdge(c, d);
    graph.setEdgePath(bent, path(10, 10, 50, 10, 100, 10, 200, 10, 200, 50, 200, 200));
    String before = pathOf(graph, bent);
    EdgeMap marks = Maps.createEdgeMap();
    marks.setBool(other, true);
    graph.setDataProvider(RouterState.AFFECTED_EDGES, marks);
    RouterState router = new RouterState();
    router.setMode((byte) 2);
    final int[] seen = new int[1];
    Keys core = new Keys() {
      public boolean canLayout(AbstractGraphLayout g) {
        return true;
      }

      public void doLayout(AbstractGraphLayout g) {
        seen[0] = g.getEdgePathWithEnds(bent).pointCount();
        router.doLayout(g);
      }
    };
    new CollinearBendHider(core).doLayout(graph);

    // The core saw the corner alone; the hidden bends are back at their places.
    assertEquals(3, seen[0]);
    assertEquals(before, pathOf(graph, bent));
    assertRouted(graph, other);
  }
  /**
   * A layouter that hands its edges to a router keeping a spacing of 10.
   */
  private static CompositeLayouter routingLayouter() {
    RouterState router = new RouterState();
    router.setSpacing(10);
    CompositeLayouter layouter = new CompositeLayouter();
    layouter.setPrimary(router);
    return layouter;
  }

  /**
   * Among the selected edges, a straight edge between two nodes keeps its path; an edge with one
   * slanted segment and an edge whose middle segment runs through a node are rerouted, the latter
   * from the segment before that one to the segment after it.
   */
  @Test
  void theScopeCheckPicksTheEdgesAndSegmentsThatTheRouterReroutes() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 300, 0);
    Node2 c = node(graph, 0, 300);
    Node2 d = node(graph, 200, 200);
    node(graph, 140, 80);
    Edge good = graph.createEdge(a, b);
    Edge slanted = graph.createEdge(a, d);
    Edge through = graph.createEdge(c, b);
    graph.setEdgePath(good, path(40, 15, 300, 15));
    graph.setEdgePath(through, path(20, 300, 20, 250, 160, 250, 160, 50, 320, 50, 320, 30));
    String goodBefore = pathOf(graph, good);
    CompositeLayouter layouter = routingLayouter();
    EdgeRouteSetup scope = new EdgeRouteSetup(layouter);
    NodeMap rerouted = scope.placeLabels(graph, layouter, new AffectedEdgeFilter(layouter, null));
    assertFalse(rerouted.getBool(good));
    assertTrue(rerouted.getBool(slanted));
    assertTrue(rerouted.getBool(through));
    assertEquals(List.of(0), scope.getLabel(slanted).getRoutes());
    assertEquals(List.of(1, 2, 3), scope.getLabel(through).getRoutes());
    // The long segments next to the one in the node keep their direction for the new piece.
    assertSame(PortSide.EAST, scope.getLabel(through).getRouteStyle(1));
    assertSame(PortSide.EAST, scope.getLabel(through).getRouteStyle(3));
    scope.reset(graph);

    layouter.doLayout(graph);
    assertEquals(goodBefore, pathOf(graph, good));
    assertRouted(graph, slanted);
    assertRouted(graph, through);
    assertEquals(0, ((RouterState) layouter.getInner()).getMode());
    assertEquals(null, graph.getDataProvider(RouterState.ROUTE_INFO_KEY));
  }
  /**
   * On random graphs of {@link ConnectorTest#randomGraph} whose edges have L-shaped paths from node
   * center to node center, through other nodes as it comes, after the scope check and the router
   * every path starts and ends on its boxes and crosses no other node.
   */
  @Test
  void theScopeCheckAndTheRouterLeadRandomLShapedPathsAroundTheNodes() {
    Random random = new Random(11);
    for (int g = 0; g < 30; g++) {
      DefaultGraphLayout graph = ConnectorTest.randomGraph(random);
      for (EdgeCursor edges = graph.edges(); edges.ok(); edges.next()) {
        Point2D2 from = graph.getCenter(edges.edge().source());
        Point2D2 to = graph.getCenter(edges.edge().target());
        graph.setEdgePath(edges.edge(), path(from.x, from.y, to.x, from.y, to.x, to.y));
      }
      routingLayouter().doLayout(graph);
      for (EdgeCursor edges = graph.edges(); edges.ok(); edges.next()) {
        assertRouted(graph, edges.edge());
      }
    }
  }

  @Test
  void theScopeCheckMendsEndsInPlaceAndKeepsPortConstraintsAndDistances() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    // An end at the node center moves onto the border along its segment.
    Edge centered = graph.createEdge(node(graph, 0, 0), node(graph, 200, 0));
    graph.setEdgePath(centered, path(20, 15, 200, 15));
    // A slanted end segment becomes vertical by moving its end along the node border.
    Edge slanted = graph.createEdge(node(graph, 0, 300), node(graph, 200, 200));
    graph.setEdgePath(slanted, path(10, 300, 20, 250, 220, 250, 220, 230));
    // The source must leave through the right side but leaves through the top.
    Edge constrained = graph.createEdge(node(graph, 600, 0), node(graph, 800, 100));
    graph.setEdgePath(constrained, path(620, 0, 620, -50, 820, -50, 820, 100));
    EdgeMap sides = Maps.createEdgeMap();
    sides.set(constrained, FixableFlag.of((byte) 4));
    graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, sides);
    // The middle segments of two edges run 5 apart, closer than the spacing of 10.
    Edge upper = graph.createEdge(node(graph, 0, 600), node(graph, 400, 600));
    graph.setEdgePath(upper, path(40, 615, 100, 615, 100, 660, 300, 660, 300, 615, 400, 615));
    Edge lower = graph.createEdge(node(graph, 0, 700), node(graph, 400, 700));
    graph.setEdgePath(lower, path(40, 715, 100, 715, 100, 665, 300, 665, 300, 715, 400, 715));
    CompositeLayouter layouter = routingLayouter();
    EdgeRouteSetup scope = new EdgeRouteSetup(layouter);
    NodeMap rerouted = scope.placeLabels(graph, layouter, new AffectedEdgeFilter(layouter, null));
    assertFalse(rerouted.getBool(centered));
    assertEquals(new Point2D2(40, 15), graph.getEdgePathWithEnds(centered).first());
    assertFalse(rerouted.getBool(slanted));
    assertEquals(new Point2D2(20, 300), graph.getEdgePathWithEnds(slanted).first());
    assertTrue(rerouted.getBool(constrained));
    assertEquals(List.of(0, 1), scope.getLabel(constrained).getRoutes());
    assertNotEquals(rerouted.getBool(upper), rerouted.getBool(lower));
    Edge moved = rerouted.getBool(upper) ? upper : lower;
    assertEquals(List.of(1, 2, 3), scope.getLabel(moved).getRoutes());
    scope.reset(graph);

    // Another kind than 1 leaves the scope to the router.
    layouter.setKind((byte) 0);
    assertEquals(null, scope.placeLabels(graph, layouter, new AffectedEdgeFilter(layouter, null)));
  }

  /**
   * Edges whose records name one group may share their routes: a selected edge that runs along an
   * unselected edge of its group keeps its path; a selected edge of the group that touches none of
   * the group's fixed edges is rerouted. In another group the close run is a conflict.
   */
  @Test
  void edgesInGroupsShareTheirRoutesAndStayJoinedToTheirGroup() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Edge fixed = graph.createEdge(a, node(graph, 300, 0));
    Edge joined = graph.createEdge(a, node(graph, 260, 150));
    Edge apart = graph.createEdge(node(graph, 0, 400), node(graph, 300, 400));
    graph.setEdgePath(fixed, path(40, 15, 300, 15));
    graph.setEdgePath(joined, path(40, 15, 100, 15, 100, 20, 280, 20, 280, 150));
    graph.setEdgePath(apart, path(40, 415, 100, 415, 100, 480, 250, 480, 250, 415, 300, 415));
    String fixedBefore = pathOf(graph, fixed);
    String joinedBefore = pathOf(graph, joined);
    String apartBefore = pathOf(graph, apart);
    EdgeMap selected = Maps.createEdgeMap();
    selected.setBool(joined, true);
    selected.setBool(apart, true);
    graph.setDataProvider(CompositeLayouter.DEFAULT_USER_DATA, selected);
    EdgeMap records = Maps.createEdgeMap();
    records.set(fixed, new MapData("bus"));
    records.set(joined, new MapData("bus"));
    records.set(apart, new MapData("bus"));
    graph.setDataProvider(CompositeLayouter.INFO_KEY, records);
    EdgeMap userGroups = Maps.createEdgeMap();
    graph.setDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY, userGroups);
    CompositeLayouter layouter = routingLayouter();
    layouter.doLayout(graph);
    assertEquals(fixedBefore, pathOf(graph, fixed));
    assertEquals(joinedBefore, pathOf(graph, joined));
    assertNotEquals(apartBefore, pathOf(graph, apart));
    assertRouted(graph, apart);
    assertSame(records, graph.getDataProvider(CompositeLayouter.INFO_KEY));
    assertSame(userGroups, graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY));

    records.set(joined, new MapData("other"));
    layouter.doLayout(graph);
    assertNotEquals(joinedBefore, pathOf(graph, joined));
    assertRouted(graph, joined);

    // A fixed record keeps a selected edge out of the scope, even through a node.
    records.set(joined, new MapData("other", true));
    graph.setEdgePath(joined, path(40, 15, 320, 15, 320, 160, 300, 160));
    joinedBefore = pathOf(graph, joined);
    layouter.doLayout(graph);
    assertEquals(joinedBefore, pathOf(graph, joined));

    // Without a selected record of count 1 the check does not run: every selected edge that is
    // not fixed is rerouted, and the maps of the graph stay as they are.
    records.set(joined, new MapData("other", false, false, 0, 2));
    records.set(apart, new MapData("bus", false, false, 0, 2));
    layouter.doLayout(graph);
    assertRouted(graph, joined);
    assertSame(userGroups, graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY));
  }

  /**
   * The scope check for edges in groups puts back the group maps of the graph that it replaced, and
   * leaves them alone when it did not run.
   */
  @Test
  void theGroupScopeCheckPutsBackOnlyTheGroupMapsItReplaced() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Edge edge = graph.createEdge(node(graph, 0, 0), node(graph, 200, 0));
    EdgeMap records = Maps.createEdgeMap();
    records.set(edge, new MapData("bus", false, false, 0, 2));
    graph.setDataProvider(CompositeLayouter.INFO_KEY, records);
    EdgeMap sourceGroups = Maps.createEdgeMap();
    EdgeMap targetGroups = Maps.createEdgeMap();
    graph.setDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY, sourceGroups);
    graph.setDataProvider(PortConstraintKeys.TARGET_GROUP_KEY, targetGroups);
    CompositeLayouter layouter = routingLayouter();
    ConstraintApplier scope = new ConstraintApplier(layouter);
    // Without a record of count 1 the check does not run.
    assertEquals(null, scope.placeLabels(graph, layouter, new AffectedEdgeFilter(layouter, null)));
    scope.reset(graph);
    assertSame(sourceGroups, graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY));
    assertSame(targetGroups, graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY));

    records.set(edge, new MapData("bus"));
    scope.placeLabels(graph, layouter, new AffectedEdgeFilter(layouter, null));
    assertNotSame(sourceGroups, graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY));
    scope.reset(graph);
    assertSame(sourceGroups, graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY));
    assertSame(targetGroups, graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY));
  }

  /**
   * GroupLayout frames the partition grid with border strips and keyholes while its delegate runs:
   * the router routes the edges inside the frame, the dummies and the router scope are gone
   * afterwards, and a stage that moves the nodes moves the columns and rows with them while a
   * marked node of a grouped graph keeps its box.
   */
  @Test
  void groupLayoutRoutesInsideTheGridAndWritesTheBandsBack() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 20, 20);
    Node2 b = node(graph, 300, 140);
    Edge edge = graph.createEdge(a, b);
    graph.setEdgePath(edge, path(40, 35, 40, -100, 320, -100, 320, 140));
    GroupState grid = new GroupState();
    GroupEdge left = grid.addColumn();
    left.setSize(200);
    GroupEdge right = grid.addColumn();
    right.setOrigin(200);
    right.setSize(200);
    GroupNode row = grid.addRow();
    row.setSize(200);
    graph.setDataProvider(GroupState.GRID_KEY, new ForwardingMap() {
      public Object get(Object key) {
        return grid;
      }
    });
    RouterState router = new RouterState();
    new GroupLayout(router).doLayout(graph);
    assertRouted(graph, edge);
    PointList routed = graph.getEdgePathWithEnds(edge);
    for (Point2D2 p : routed.toArray()) {
      assertTrue(p.x >= 0 && p.x <= 400 && p.y >= 0 && p.y <= 200, routed.toString());
    }
    assertEquals(2, graph.nodeCount());
    assertEquals(1, graph.edgeCount());
    assertEquals(0, router.getMode());
    assertEquals(null, graph.getDataProvider(router.getEdgeKey()));
    assertEquals(200, right.getStart(), EPS);

    DelegatingLayoutStage shift = new DelegatingLayoutStage(router) {
      public boolean canLayout(AbstractGraphLayout g) {
        return true;
      }

      public void doLayout(AbstractGraphLayout g) {
        for (NodeCursor nodes = g.nodes(); nodes.ok(); nodes.next()) {
          g.setLocationXY(nodes.node(), g.getX(nodes.node()) + 50, g.getY(nodes.node()));
        }
        getDelegate().doLayout(g);
      }
    };
    graph.setDataProvider(GroupingDataKeys.NODE_ID_KEY, Maps.create());
    graph.setDataProvider(GroupingDataKeys.PARENT_ID_KEY, Maps.create());
    graph.setDataProvider(GroupingDataKeys.GROUP_KEY, Maps.create());
    IntMap marks = Maps.create();
    marks.set(a, new GroupMark(true));
    graph.setDataProvider(GroupState.MARK_KEY, marks);
    new GroupLayout(shift).doLayout(graph);
    assertEquals(50, left.getStart(), EPS);
    assertEquals(250, right.getStart(), EPS);
    assertEquals(200, right.getSize(), EPS);
    assertEquals(0, row.getStart(), EPS);
    assertEquals(200, row.getSize(), EPS);
    assertEquals(20, graph.getX(a), EPS);
    assertEquals(350, graph.getX(b), EPS);
  }

  /**
   * Without a delegate GroupLayout accepts the graph and leaves it as it is.
   */
  @Test
  void groupLayoutWithoutADelegateLeavesTheGraph() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Edge edge = graph.createEdge(node(graph, 0, 0), node(graph, 200, 100));
    graph.setEdgePath(edge, path(20, 15, 220, 15, 220, 100));
    String before = pathOf(graph, edge);
    GroupLayout stage = new GroupLayout();
    assertTrue(stage.canLayout(graph));
    stage.doLayout(graph);
    assertEquals(before, pathOf(graph, edge));
  }

  @Test
  void groupNodeRouterStageProbesItsCoreAndPutsItBack() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 group = node(graph, 200, 0, 200, 200);
    Node2 outside = node(graph, 0, 300);
    Edge toGroup = graph.createEdge(outside, group);
    IntMap groups = Maps.create();
    groups.setBool(group, true);
    IntMap ids = Maps.create();
    ids.set(group, group);
    ids.set(outside, outside);
    graph.setDataProvider(GroupingDataKeys.NODE_ID_KEY, ids);
    graph.setDataProvider(GroupingDataKeys.PARENT_ID_KEY, Maps.create());
    graph.setDataProvider(GroupingDataKeys.GROUP_KEY, groups);
    graph.setDataProvider(GroupingDataKeys.GROUP_NODE_KEY, groups);
    String before = pathOf(graph, toGroup);
    RouterState router = new RouterState();
    GroupNodeRouterStage stage = new GroupNodeRouterStage(router);

    assertTrue(stage.canLayout(graph));
    // The probe routes nothing and gives the core back.
    assertSame(router, stage.getDelegate());
    assertEquals(before, pathOf(graph, toGroup));
    assertSame(group, toGroup.target());
    assertEquals(2, graph.nodeCount());
    assertTrue(new GroupNodeRouterStage().canLayout(graph));
  }

  @Test
  void collinearBendHiderPutsTheBendsBackInProportionWhenTheCoreMovesTheRun() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0, 20, 20);
    Node2 b = node(graph, 100, 0, 20, 20);
    Edge edge = graph.createEdge(a, b);
    graph.setEdgePath(edge, path(20, 10, 40, 10, 60, 10, 100, 10));
    Keys stretch = new Keys() {
      public boolean canLayout(AbstractGraphLayout g) {
        return true;
      }

      public void doLayout(AbstractGraphLayout g) {
        g.setLocationXY(b, 180, 0);
        g.setEdgePath(edge, path(20, 10, 180, 10));
      }
    };
    new CollinearBendHider(stretch).doLayout(graph);

    // The bends at a quarter and at half of the run stay there on the longer run.
    assertEquals(path(20, 10, 60, 10, 100, 10, 180, 10).toString(), pathOf(graph, edge));
  }
}
