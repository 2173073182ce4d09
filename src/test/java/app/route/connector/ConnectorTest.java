package app.route.connector;

import static app.layout.Drawings.assertEndsOnBorder;
import static app.layout.Drawings.contains;
import static app.layout.Drawings.crosses;
import static app.layout.Drawings.node;
import static app.layout.Drawings.onBorder;
import static app.layout.Drawings.path;
import static app.layout.Drawings.pathOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.graph.layout.AbstractBundler;
import app.graph.layout.CompositeLayouter;
import app.geom.Geometry;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.BlockFactory;
import app.layout.BlockListener;
import app.layout.BusRouteGeometry;
import app.layout.BusRouteGeometryFactory;
import app.layout.DefaultGraphLayout;
import app.layout.EdgeRoute;
import app.layout.GridRouter;
import app.layout.LabelLayoutKeys;
import app.layout.PartitionStage;
import app.layout.Port;
import app.layout.PortCandidates;
import app.util.Maps;

public class ConnectorTest {
  private static final double EPS = 1e-9;

  /**
   * The path starts on the source box, ends on the target box, has only horizontal and vertical
   * segments and crosses no other node and none of the given boxes.
   */
  private static void assertRouted(DefaultGraphLayout graph, Edge edge, DoubleRect... avoided) {
    Point2D2[] path = graph.getEdgePathWithEnds(edge).toArray();
    String text = graph.getEdgePathWithEnds(edge).toString();
    assertEndsOnBorder(graph, edge, EPS);
    for (int i = 0; i + 1 < path.length; i++) {
      assertTrue(path[i].x == path[i + 1].x || path[i].y == path[i + 1].y, "orthogonal " + text);
      for (NodeCursor nodes = graph.nodes(); nodes.ok(); nodes.next()) {
        Node2 other = nodes.node();
        if (other != edge.source() && other != edge.target()) {
          assertFalse(crosses(path[i], path[i + 1], graph.getNodeRect(other), 0), text + " crosses " + graph.getNodeRect(other));
        }
      }
      for (int j = 0; j < avoided.length; j++) {
        assertFalse(crosses(path[i], path[i + 1], avoided[j], 0), text + " crosses " + avoided[j]);
      }
    }
  }

  @Test
  void routesEveryEdgeOrthogonallyAroundTheOtherNodes() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    node(graph, 100, 0);
    Node2 b = node(graph, 200, 0);
    Node2 below = node(graph, 100, 150);
    Edge straightBlocked = graph.createEdge(a, b);
    Edge diagonal = graph.createEdge(a, below);
    Edge loop = graph.createEdge(b, b);
    RouterState router = new RouterState();
    router.setSpacing(5);
    router.doLayout(graph);
    assertRouted(graph, straightBlocked);
    assertRouted(graph, diagonal);
    assertTrue(graph.getEdgePathWithEnds(straightBlocked).pointCount() > 2, pathOf(graph, straightBlocked));
    // The spacing keeps the detour away from the middle node.
    DoubleRect grown = new DoubleRect(95, -5, 50, 40);
    assertRouted(graph, straightBlocked, grown);
    assertTrue(graph.getEdgePathWithEnds(loop).pointCount() > 3, pathOf(graph, loop));
  }

  /**
   * A random graph of twelve nodes of mixed sizes, one in each of twelve cells of a 4 x 4 grid of
   * cells 120 wide and high, joined by fourteen random edges that are no loops.
   */
  public static DefaultGraphLayout randomGraph(Random random) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    ArrayList cells = new ArrayList();
    for (int i = 0; i < 16; i++) {
      cells.add(i);
    }
    Collections.shuffle(cells, random);
    Node2[] nodes = new Node2[12];
    for (int i = 0; i < nodes.length; i++) {
      int cell = (Integer) cells.get(i);
      double width = 20 + random.nextInt(61);
      double height = 20 + random.nextInt(61);
      double x = cell % 4 * 120 + random.nextInt((int) (101 - width));
      double y = cell / 4 * 120 + random.nextInt((int) (101 - height));
      nodes[i] = node(graph, x, y, width, height);
    }
    for (int i = 0; i < 14; i++) {
      int source = random.nextInt(12);
      int target = (source + 1 + random.nextInt(11)) % 12;
      graph.createEdge(nodes[source], nodes[target]);
    }
    return graph;
  }

  /**
   * On random graphs every path starts and ends on the borders of its boxes and crosses no other
   * node.
   */
  @Test
  void routesRandomGraphsFromBorderToBorderAroundTheOtherNodes() {
    Random random = new Random(27);
    for (int g = 0; g < 30; g++) {
      DefaultGraphLayout graph = randomGraph(random);
      new RouterState().doLayout(graph);
      for (EdgeCursor edges = graph.edges(); edges.ok(); edges.next()) {
        assertRouted(graph, edges.edge());
      }
    }
  }

  /**
   * With a grid, every bend lies on it, that of loops too: routed by the router itself and by a
   * {@link GridRouter} as the final stage of a partition stage.
   */
  @Test
  void putsEveryBendOnTheGrid() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 200, 0);
    node(graph, 100, 0);
    Node2 c = node(graph, 130, 130);
    graph.createEdge(a, b);
    graph.createEdge(a, c);
    graph.createEdge(c, b);
    Edge loop = graph.createEdge(c, c);
    RouterState router = new RouterState();
    router.setCustom(true);
    router.setScale(25);
    router.setOffset(new Point2D2(5, 10));
    router.doLayout(graph);
    assertBendsOnGrid(graph, 25, 5, 10, true);

    // On random graphs too, with and without a padding.
    Random random = new Random(27);
    for (int g = 0; g < 50; g++) {
      DefaultGraphLayout randomGraph = randomGraph(random);
      RouterState randomRouter = new RouterState();
      randomRouter.setCustom(true);
      randomRouter.setScale(25);
      for (int padding = 0; padding <= 15; padding += 15) {
        randomRouter.setPadding(padding);
        randomRouter.doLayout(randomGraph);
        assertBendsOnGrid(randomGraph, 25, 0, 0, false);
      }
    }

    // The partition stage routes the edges between partitions, here all but the loop.
    graph.removeEdge(loop);
    PartitionStage stage = new PartitionStage();
    stage.setPartitionFinder((layout, partitions) -> {
      for (NodeCursor nodes = layout.nodes(); nodes.ok(); nodes.next()) {
        partitions.setInt(nodes.node(), nodes.node().index());
      }
    });
    GridRouter gridRouter = new GridRouter();
    gridRouter.getSpacing().setSpacing(new GridSpacing(0, 0, 20));
    stage.setFinalStage(gridRouter);
    stage.doLayout(graph);
    assertBendsOnGrid(graph, 20, 0, 0, true);
  }

  /**
   * Every edge is routed with its bends on the grid; with bent set, every edge has a bend.
   */
  private static void assertBendsOnGrid(DefaultGraphLayout graph, double spacing, double x, double y, boolean bent) {
    for (EdgeCursor edges = graph.edges(); edges.ok(); edges.next()) {
      assertRouted(graph, edges.edge());
      Point2D2[] path = graph.getEdgePathWithEnds(edges.edge()).toArray();
      assertTrue(path.length > 2 || !bent, pathOf(graph, edges.edge()));
      for (int i = 1; i + 1 < path.length; i++) {
        assertEquals(0, Math.IEEEremainder(path[i].x - x, spacing), EPS, pathOf(graph, edges.edge()));
        assertEquals(0, Math.IEEEremainder(path[i].y - y, spacing), EPS, pathOf(graph, edges.edge()));
      }
    }
  }

  /**
   * With a padding, the segments of two parallel edges that run side by side keep it apart, and
   * both routes keep it from the node between their ends.
   */
  @Test
  void keepsThePaddingBetweenRoutesAndFromTheNodes() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 200, 0);
    node(graph, 100, 0);
    Edge first = graph.createEdge(a, b);
    Edge second = graph.createEdge(a, b);
    RouterState router = new RouterState();
    router.setPadding(15);
    router.doLayout(graph);
    DoubleRect grown = new DoubleRect(85, -15, 70, 60);
    assertRouted(graph, first, grown);
    assertRouted(graph, second, grown);
    PointList one = graph.getEdgePathWithEnds(first);
    PointList other = graph.getEdgePathWithEnds(second);
    for (int i = 0; i < one.segmentCount(); i++) {
      for (int j = 0; j < other.segmentCount(); j++) {
        DoubleRect r = one.getSegment(i).getBounds();
        DoubleRect s = other.getSegment(j).getBounds();
        boolean sideBySide = r.height == 0 && s.height == 0 && Math.min(r.getMaxX(), s.getMaxX()) > Math.max(r.x, s.x)
            || r.width == 0 && s.width == 0 && Math.min(r.getMaxY(), s.getMaxY()) > Math.max(r.y, s.y);
        double gap = r.height == 0 ? Math.abs(r.y - s.y) : Math.abs(r.x - s.x);
        assertFalse(sideBySide && gap < 15 - EPS, one + " beside " + other);
      }
    }
  }

  /**
   * The route of an edge passes the stations of its descriptor in their order, and goes round its
   * own end nodes to reach them.
   */
  @Test
  void passesTheStationsInTheirOrder() {
    routeThroughStations(new Point2D2(150, 100), new Point2D2(60, -50));
    // The last station lies beyond the target.
    routeThroughStations(new Point2D2(100, -80), new Point2D2(100, 120), new Point2D2(300, 15));
  }

  /**
   * Routes an edge from a node at (0, 0) to one at (200, 0) through the stations, beside an edge
   * back, and checks the route.
   */
  private static void routeThroughStations(Point2D2... stations) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 200, 0);
    Edge edge = graph.createEdge(a, b);
    Edge other = graph.createEdge(b, a);
    VertexState descriptor = new VertexState();
    descriptor.setPoints(Arrays.asList(stations));
    EdgeMap descriptors = Maps.createEdgeMap();
    descriptors.set(edge, descriptor);
    graph.setDataProvider(RouterState.EDGE_LAYOUT_DESCRIPTOR_KEY, descriptors);
    new RouterState().doLayout(graph);
    assertRouted(graph, edge, graph.getNodeRect(a), graph.getNodeRect(b));
    assertRouted(graph, other);
    // The length along the path at which it passes each station grows.
    PointList path = graph.getEdgePathWithEnds(edge);
    double passed = -1;
    for (int k = 0; k < stations.length; k++) {
      double length = 0;
      double at = -1;
      for (int i = 0; i < path.segmentCount() && at < 0; i++) {
        Point2D2 start = path.getSegment(i).getStart();
        double along = length + Math.abs(stations[k].x - start.x) + Math.abs(stations[k].y - start.y);
        if (contains(path.getSegment(i).getBounds(), stations[k], EPS) && along > passed) {
          at = along;
        }
        length += path.getSegment(i).getLength();
      }
      assertTrue(at > passed, stations[k] + " not passed after " + passed + " on " + path);
      passed = at;
    }
  }

  @Test
  void routesOnlyTheMarkedEdgesOrTheEdgesAtMarkedNodes() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 200, 100);
    Node2 c = node(graph, 0, 200);
    Edge marked = graph.createEdge(a, b);
    Edge unmarked = graph.createEdge(c, b);
    Edge atC = graph.createEdge(c, a);
    String unmarkedBefore = pathOf(graph, unmarked);
    String atCBefore = pathOf(graph, atC);

    EdgeMap edges = Maps.createEdgeMap();
    edges.setBool(marked, true);
    graph.setDataProvider(RouterState.AFFECTED_EDGES, edges);
    RouterState router = new RouterState();
    router.setMode((byte) 2);
    router.doLayout(graph);
    assertRouted(graph, marked);
    assertEquals(3, graph.getEdgePathWithEnds(marked).pointCount(), pathOf(graph, marked));
    assertEquals(unmarkedBefore, pathOf(graph, unmarked));
    assertEquals(atCBefore, pathOf(graph, atC));
    // The router puts the user's provider back.
    assertSame(edges, graph.getDataProvider(RouterState.AFFECTED_EDGES));

    String markedBefore = pathOf(graph, marked);
    IntMap nodes = Maps.create();
    nodes.setBool(c, true);
    graph.setDataProvider(RouterState.AFFECTED_NODES, nodes);
    router.setMode((byte) 4);
    router.doLayout(graph);
    assertRouted(graph, unmarked);
    assertRouted(graph, atC);
    assertEquals(3, graph.getEdgePathWithEnds(unmarked).pointCount(), pathOf(graph, unmarked));
    assertEquals(markedBefore, pathOf(graph, marked));
  }

  @Test
  void aScopeWithoutItsDataProviderIsRefused() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    graph.createEdge(node(graph, 0, 0), node(graph, 100, 100));
    RouterState router = new RouterState();
    router.setMode((byte) 2);
    assertThrows(IllegalStateException.class, () -> router.doLayout(graph));
    router.setMode((byte) 4);
    assertThrows(IllegalStateException.class, () -> router.doLayout(graph));
    assertThrows(IllegalStateException.class, () -> new RouterScopeCondition((byte) 3, null, null).getBool(null));
    // A failed run leaves no provider behind.
    assertNull(graph.getDataProvider(RouterState.AFFECTED_EDGES));
  }

  @Test
  void placesTheLabelsOfRoutedEdgesAlongTheirPathsWhereOtherRoutesAvoidThem() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 200, 0);
    Node2 c = node(graph, 100, -100);
    Node2 d = node(graph, 100, 100);
    Edge labelled = graph.createEdge(a, b);
    Edge crossing = graph.createEdge(c, d);
    EdgeRoute label = new EdgeRoute(new Geometry(0, 0, 60, 20));
    routeWithLabels(graph, labelled, label);

    assertRouted(graph, labelled);
    DoubleRect box = label.getGeometry().getBounds();
    assertEquals(60, box.width, EPS);
    // The label box lies on the path of its edge.
    PointList path = graph.getEdgePathWithEnds(labelled);
    boolean onPath = false;
    for (int i = 0; i < path.segmentCount(); i++) {
      onPath |= path.getSegment(i).intersects(box);
    }
    assertTrue(onPath, box + " off " + path);
    // The straight route of the other edge would pass through the label; it goes around it.
    assertRouted(graph, crossing, box);
  }

  /**
   * Routes every edge with integrated edge labeling, the given labels on the edge.
   */
  private static void routeWithLabels(DefaultGraphLayout graph, Edge edge, EdgeRoute... labels) {
    EdgeMap map = Maps.createEdgeMap();
    map.set(edge, labels);
    graph.setDataProvider(LabelLayoutKeys.edgeLabelKey, map);
    RouterState router = new RouterState();
    router.getOptions().setEdgeLabelingIntegrated(true);
    router.doLayout(graph);
  }

  @Test
  void putsALabelThatPrefersTheSourceNearTheSourceAndTheOthersInTheMiddle() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 400, 0);
    Edge edge = graph.createEdge(a, b);
    EdgeRoute atSource = new EdgeRoute(new Geometry(0, 0, 30, 10), BlockListener.of((byte) 1));
    EdgeRoute anywhere = new EdgeRoute(new Geometry(0, 0, 30, 10));
    routeWithLabels(graph, edge, atSource, anywhere);

    assertRouted(graph, edge);
    DoubleRect first = atSource.getGeometry().getBounds();
    DoubleRect middle = anywhere.getGeometry().getBounds();
    // The route runs along y 15 from x 40 to x 400.
    assertTrue(first.x >= 40 && first.getMaxX() <= 100 && first.getMaxY() >= 15 && first.y <= 15, first.toString());
    assertTrue(middle.x <= 220 && middle.getMaxX() >= 220 && middle.getMaxY() >= 15 && middle.y <= 15, middle.toString());
  }

  /**
   * A path with two labels leaves its source box toward its target, crosses neither end box on its
   * way and passes its labels.
   */
  @Test
  void routesAnEdgeWithTwoLabelsFromItsSourceOutsideBothEndBoxes() {
    assertTwoLabelRoute(new DoubleRect(44, 144, 52, 41), new DoubleRect(156, 139, 57, 57), 55, 16, 23, 9);
    assertTwoLabelRoute(new DoubleRect(12, 31, 62, 33), new DoubleRect(129, 15, 64, 54), 50, 10, 40, 20);
  }

  private static void assertTwoLabelRoute(DoubleRect source, DoubleRect target, double... sizes) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Edge edge = graph.createEdge(node(graph, source.x, source.y, source.width, source.height),
        node(graph, target.x, target.y, target.width, target.height));
    EdgeRoute[] labels = new EdgeRoute[sizes.length / 2];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = new EdgeRoute(new Geometry(0, 0, sizes[2 * i], sizes[2 * i + 1]));
    }
    routeWithLabels(graph, edge, labels);
    assertRoutedOutsideItsEnds(graph, edge, 0);
    for (int i = 0; i < labels.length; i++) {
      assertNear(graph, edge, labels[i], 3);
    }
  }

  /**
   * The path is routed and crosses neither of its end boxes shrunk by the tolerance: it leaves the
   * one and reaches the other from outside.
   */
  private static void assertRoutedOutsideItsEnds(DefaultGraphLayout graph, Edge edge, double tolerance) {
    assertRouted(graph, edge);
    Point2D2[] path = graph.getEdgePathWithEnds(edge).toArray();
    for (int i = 0; i + 1 < path.length; i++) {
      assertFalse(crosses(path[i], path[i + 1], graph.getNodeRect(edge.source()), tolerance), pathOf(graph, edge));
      assertFalse(crosses(path[i], path[i + 1], graph.getNodeRect(edge.target()), tolerance), pathOf(graph, edge));
    }
  }

  /**
   * On random graphs with two labels on each edge, every path runs from border to border around the
   * other nodes and outside its end boxes, give or take the unit by which a label box grows as an
   * obstacle, and its labels lie beside it.
   */
  @Test
  void routesRandomGraphsWithTwoLabelsOnEachEdgeAndPlacesTheLabelsAlongTheirPaths() {
    Random random = new Random(28);
    for (int g = 0; g < 20; g++) {
      DefaultGraphLayout graph = randomGraph(random);
      EdgeMap map = Maps.createEdgeMap();
      ArrayList labels = new ArrayList();
      for (EdgeCursor edges = graph.edges(); edges.ok(); edges.next()) {
        EdgeRoute[] pair = {new EdgeRoute(new Geometry(0, 0, 20 + random.nextInt(40), 8 + random.nextInt(13))),
            new EdgeRoute(new Geometry(0, 0, 20 + random.nextInt(40), 8 + random.nextInt(13)))};
        map.set(edges.edge(), pair);
        labels.add(pair);
      }
      graph.setDataProvider(LabelLayoutKeys.edgeLabelKey, map);
      RouterState router = new RouterState();
      router.getOptions().setEdgeLabelingIntegrated(true);
      router.doLayout(graph);
      int i = 0;
      for (EdgeCursor edges = graph.edges(); edges.ok(); edges.next(), i++) {
        assertRoutedOutsideItsEnds(graph, edges.edge(), 1);
        EdgeRoute[] pair = (EdgeRoute[]) labels.get(i);
        assertNear(graph, edges.edge(), pair[0], 3);
        assertNear(graph, edges.edge(), pair[1], 3);
      }
    }
  }

  @Test
  void reroutesRoutesThatOverlapOthers() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 300, 0);
    Node2 c = node(graph, 100, 0);
    Node2 d = node(graph, 200, 0);
    Node2 top = node(graph, 100, -100);
    Edge outer = graph.createEdge(a, b);
    Edge inner = graph.createEdge(c, d);
    Edge up = graph.createEdge(top, a);
    RouterState router = new RouterState();
    router.doLayout(graph);
    assertRouted(graph, outer);
    assertRouted(graph, inner);
    assertRouted(graph, up);
    // No segment of one route runs along a segment of another.
    Edge[] edges = {outer, inner, up};
    for (int i = 0; i < edges.length; i++) {
      for (int j = i + 1; j < edges.length; j++) {
        assertFalse(overlap(graph.getEdgePathWithEnds(edges[i]), graph.getEdgePathWithEnds(edges[j])),
            pathOf(graph, edges[i]) + " along " + pathOf(graph, edges[j]));
      }
    }
  }

  @Test
  void startsTheRouteAtTheOnePortCandidateOutsideItsNode() {
    // 40 right of the center: 20 right of the node's right side.
    assertLeavesThroughTheSideOfThePortRightOfTheNode(Port.of(40, 0, 4));
  }

  @Test
  void leavesThePortCandidateOutsideItsNodeThroughItsSideWhenAnotherCandidateComesFirst() {
    assertLeavesThroughTheSideOfThePortRightOfTheNode(Port.ofSide(8), Port.of(40, 0, 4));
  }

  /**
   * Routes an edge from a node at the origin whose port candidates are the given ones, the only
   * one outside the node 20 right of its right side, to a node at (300, 100).
   */
  private static void assertLeavesThroughTheSideOfThePortRightOfTheNode(Port... candidates) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 300, 100);
    Edge edge = graph.createEdge(a, b);
    PortCandidates ports = new PortCandidates();
    for (int i = 0; i < candidates.length; i++) {
      ports.add(candidates[i]);
    }
    IntMap map = Maps.create();
    map.set(a, ports);
    graph.setDataProvider(PortCandidates.KEY, map);

    new RouterState().doLayout(graph);

    Point2D2[] path = graph.getEdgePathWithEnds(edge).toArray();
    String text = pathOf(graph, edge);
    assertEquals(new Point2D2(60, 15), path[0], text);
    // The route leaves the port through its side, to the right, not back to the left.
    assertEquals(15, path[1].y, EPS, text);
    assertTrue(path[1].x > 60, text);
    assertTrue(onBorder(graph.getNodeRect(b), path[path.length - 1], EPS), text);
  }

  @Test
  void keepsTheShorterOfTheRoutesOfBothShapeOrders() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0, 30, 40);
    Node2 b = node(graph, 200, 100, 30, 40);
    node(graph, 150, 0, 30, 40);
    node(graph, 50, 100, 30, 40);
    Edge edge = graph.createEdge(a, b);
    new RouterState().doLayout(graph);
    assertRouted(graph, edge);
    PointList path = graph.getEdgePathWithEnds(edge);
    double length = 0;
    for (int i = 0; i < path.segmentCount(); i++) {
      length += path.getSegment(i).getLength();
    }
    // Leaving a sideways between the blocking nodes takes 270; leaving it downwards takes 260.
    assertEquals(260, length, EPS, path.toString());
  }

  @Test
  void putsALoopOnTheSideOfItsNodeAwayFromTheOtherEdges() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 300, 0);
    graph.createEdge(a, b);
    Edge loop = graph.createEdge(a, a);
    new RouterState().doLayout(graph);
    Point2D2[] path = graph.getEdgePathWithEnds(loop).toArray();
    assertTrue(path.length > 3, pathOf(graph, loop));
    for (int i = 0; i < path.length; i++) {
      // The other edge leaves to the right, so the loop keeps to the left half and the top.
      assertTrue(path[i].x <= 20 && path[i].y <= 15, pathOf(graph, loop));
    }
    assertTrue(onBorder(graph.getNodeRect(a), path[0], EPS) && onBorder(graph.getNodeRect(a), path[path.length - 1], EPS));
  }

  @Test
  void putsTheLabelOfALoopOnTheLeftOfItsPathLikeTheLabelsOfOtherEdges() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 300, 0);
    graph.createEdge(a, b);
    Edge loop = graph.createEdge(a, a);
    EdgeRoute label = new EdgeRoute(new Geometry(0, 0, 30, 10));
    routeWithLabels(graph, loop, label);

    assertOnPath(graph, loop, label);
    // The loop runs along its top to the left, so its left side is below that run.
    DoubleRect box = label.getGeometry().getBounds();
    Point2D2[] path = graph.getEdgePathWithEnds(loop).toArray();
    double top = Double.MAX_VALUE;
    for (int i = 0; i < path.length; i++) {
      top = Math.min(top, path[i].y);
    }
    assertTrue(box.y >= top - EPS, box + " above " + pathOf(graph, loop));
  }

  /**
   * The route record of an edge: the segments it lists are rerouted.
   */
  private static final class Reroute extends AbstractBundler {
    Reroute(Integer... segments) {
      super(true);
      setRoutes(new ArrayList(Arrays.asList(segments)));
    }

    public boolean isSelfLoop() {
      return false;
    }

    protected double getEdgeWidth() {
      return 0;
    }

    protected double getMinSpacing() {
      return 0;
    }

    protected double getDeltaAngle() {
      return 0;
    }

    protected double getSpringConstant() {
      return 0;
    }

    protected double getStepSize() {
      return 0;
    }

    protected double getCompatibilityMin() {
      return 0;
    }

    protected double getCoefficient() {
      return 0;
    }

    protected double getCoefficientRatio() {
      return 0;
    }

    protected double getCycles() {
      return 0;
    }

    protected double getMaxIterations() {
      return 0;
    }

    protected double getMaxCycles() {
      return 0;
    }

    protected double getMinBundleSize() {
      return 0;
    }

    protected double getSpacingFactor() {
      return 0;
    }

    protected double getPointDist() {
      return 0;
    }

    protected double getMaxBundleLength() {
      return 0;
    }

    protected boolean isAutoCompatible() {
      return false;
    }
  }

  /**
   * An edge from a to b whose path runs right along y 15, on through the blocking node m, then down
   * into the top of b, with a route record that lists its middle segment.
   */
  private static Edge partlyReroutedEdge(DefaultGraphLayout graph) {
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 230, 200);
    node(graph, 170, 0);
    Edge edge = graph.createEdge(a, b);
    graph.setEdgePath(edge, new PointList(Arrays.asList(new Point2D2(40, 15), new Point2D2(120, 15),
        new Point2D2(250, 15), new Point2D2(250, 200))));
    EdgeMap records = Maps.createEdgeMap();
    records.set(edge, new Reroute(1));
    graph.setDataProvider(RouterState.ROUTE_INFO_KEY, records);
    return edge;
  }

  /**
   * The first segment still leaves a at (40, 15) to the right, and the last still comes down into b
   * at (250, 200); only the middle found its way around the blocking node. The pieces are gone: the
   * graph holds its three nodes and the one edge again.
   */
  private static void assertMiddleRerouted(DefaultGraphLayout graph, Edge edge) {
    assertRouted(graph, edge);
    Point2D2[] path = graph.getEdgePathWithEnds(edge).toArray();
    String text = pathOf(graph, edge);
    assertEquals(new Point2D2(40, 15), path[0], text);
    assertEquals(15, path[1].y, EPS, text);
    assertTrue(path[1].x >= 120, text);
    assertEquals(new Point2D2(250, 200), path[path.length - 1], text);
    assertEquals(250, path[path.length - 2].x, EPS, text);
    assertTrue(path[path.length - 2].y <= 15, text);
    assertEquals(3, graph.nodeCount());
    assertEquals(1, graph.edgeCount());
    assertTrue(graph.contains(edge));
  }

  /**
   * The label box lies on the path of its edge.
   */
  private static void assertOnPath(DefaultGraphLayout graph, Edge edge, EdgeRoute label) {
    assertNear(graph, edge, label, 0);
  }

  /**
   * The label box lies within the margin of the path of its edge.
   */
  private static void assertNear(DefaultGraphLayout graph, Edge edge, EdgeRoute label, double margin) {
    DoubleRect box = label.getGeometry().getBounds();
    box = new DoubleRect(box.x - margin, box.y - margin, box.width + 2 * margin, box.height + 2 * margin);
    PointList path = graph.getEdgePathWithEnds(edge);
    boolean onPath = false;
    for (int i = 0; i < path.segmentCount(); i++) {
      onPath |= path.getSegment(i).intersects(box);
    }
    assertTrue(onPath, box + " off " + path);
  }

  @Test
  void reroutesOnlyTheSegmentsTheRouteRecordLists() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Edge edge = partlyReroutedEdge(graph);
    new RouterState().doLayout(graph);
    assertMiddleRerouted(graph, edge);
  }

  /**
   * The layouter hands the router an edge whose middle runs through a node. The rerouted piece
   * leaves the bend before that node heading right, as the segment there did, and comes into the
   * bend after it heading right as well.
   */
  @Test
  void leavesAndEntersTheSplitPointsOfAReroutedPieceTheWayTheSegmentsBesideThemRun() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Edge edge = graph.createEdge(node(graph, 0, 300), node(graph, 300, 0));
    node(graph, 140, 80);
    graph.setEdgePath(edge, path(20, 300, 20, 250, 160, 250, 160, 50, 320, 50, 320, 30));
    CompositeLayouter layouter = new CompositeLayouter();
    layouter.setPrimary(new RouterState());
    layouter.doLayout(graph);
    assertRouted(graph, edge);
    Point2D2[] points = graph.getEdgePathWithEnds(edge).toArray();
    String text = pathOf(graph, edge);
    assertEquals(new Point2D2(20, 250), points[1], text);
    assertTrue(points[2].y == 250 && points[2].x > 20, text);
    assertEquals(new Point2D2(320, 50), points[points.length - 2], text);
    assertTrue(points[points.length - 3].y == 50 && points[points.length - 3].x < 320, text);
  }

  @Test
  void placesTheLabelOfAPartlyReroutedEdgeAlongItsNewPath() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Edge edge = partlyReroutedEdge(graph);
    EdgeRoute label = new EdgeRoute(new Geometry(0, 0, 40, 20));
    routeWithLabels(graph, edge, label);
    assertMiddleRerouted(graph, edge);
    assertOnPath(graph, edge, label);
  }

  @Test
  void reroutesTheListedSegmentOfAnEdgeWithALabelRecordAndPlacesTheLabelOnTheNewPath() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Edge edge = partlyReroutedEdge(graph);
    // The label is a record on the edge, in the middle of its path on the segment through m, and
    // its label data.
    BusRouteGeometry labels = BusRouteGeometryFactory.create(graph);
    labels.setBlock(edge, labels.createBlock(edge, new Geometry(165, 25, 40, 20), new BlockFactory(), null));
    EdgeRoute label = new EdgeRoute(new Geometry(165, 25, 40, 20));
    routeWithLabels(graph, edge, label);
    assertMiddleRerouted(graph, edge);
    assertOnPath(graph, edge, label);
  }

  private static boolean overlap(PointList first, PointList second) {
    for (int i = 0; i < first.segmentCount(); i++) {
      for (int j = 0; j < second.segmentCount(); j++) {
        DoubleRect r = first.getSegment(i).getBounds();
        DoubleRect s = second.getSegment(j).getBounds();
        boolean sameLine = r.height == 0 && s.height == 0 && r.y == s.y || r.width == 0 && s.width == 0 && r.x == s.x;
        double overlap = r.height == 0 ? Math.min(r.getMaxX(), s.getMaxX()) - Math.max(r.x, s.x)
            : Math.min(r.getMaxY(), s.getMaxY()) - Math.max(r.y, s.y);
        if (sameLine && overlap > EPS) {
          return true;
        }
      }
    }
    return false;
  }
}
