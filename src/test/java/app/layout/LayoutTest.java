package app.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.basic.RandomLayouter;
import app.util.Maps;
import layout.group.GroupingDataKeys;

class LayoutTest {
  private static final double EPS = 1e-9;

  /**
   * Nodes 40 x 30 at x = 100 * i, joined in a chain.
   */
  private static DefaultGraphLayout chain(int count) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 previous = null;
    for (int i = 0; i < count; i++) {
      Node2 node = graph.createNode();
      graph.setSize(node, 40, 30);
      graph.setLocationXY(node, 100 * i, 0);
      if (previous != null) {
        graph.createEdge(previous, node);
      }
      previous = node;
    }
    return graph;
  }

  private static void assertPoint(Point2D2 expected, Point2D2 actual) {
    assertEquals(expected.getX(), actual.getX(), EPS, "x of " + actual);
    assertEquals(expected.getY(), actual.getY(), EPS, "y of " + actual);
  }

  private static List positions(DefaultGraphLayout graph) {
    List result = new ArrayList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      result.add(graph.getLocation(nc.node()));
    }
    return result;
  }

  @Test
  void randomLayoutKeepsNodesInsideItsBoundsAndEdgesAtTheirNodes() {
    DefaultGraphLayout graph = chain(6);
    Node2 first = graph.firstNode();
    graph.getEdgeLayout(first.firstOutEdge()).addCoordinates(999, 999);
    RandomLayouter layouter = new RandomLayouter();
    layouter.setSeed(7);
    layouter.setBounds(new Rectangle(10, 20, 300, 200));
    layouter.doLayout(graph);

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      DoubleRect box = graph.getNodeRect(nc.node());
      assertTrue(box.x >= 10 && box.getMaxX() <= 310 && box.y >= 20 && box.getMaxY() <= 220, box.toString());
    }
    // stale bends are dropped and every path runs from center to center
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      PointList path = graph.getEdgePathWithEnds(edge);
      assertEquals(2, path.toArray().length);
      assertPoint(graph.getCenter(edge.source()), path.first());
      assertPoint(graph.getCenter(edge.target()), path.last());
    }
    // the same seed gives the same drawing
    List before = positions(graph);
    layouter.doLayout(graph);
    assertEquals(before, positions(graph));
  }

  @Test
  void pathEndsAreKeptRelativeToTheirNodes() {
    DefaultGraphLayout graph = chain(2);
    Edge edge = graph.firstEdge();
    // centers (20, 15) and (120, 15)
    graph.setEdgePath(edge, new PointList(new Point2D2[] {
      new Point2D2(40, 15), new Point2D2(70, 60), new Point2D2(100, 15)}));
    assertPoint(new Point2D2(20, 0), graph.getSourcePoint(edge));
    assertEquals(1, graph.getEdgeLayout(edge).getBendCount());

    graph.moveNode(edge.source(), 0, 50);
    PointList path = graph.getEdgePathWithEnds(edge);
    assertPoint(new Point2D2(40, 65), path.first());
    assertPoint(new Point2D2(70, 60), path.getSegment(0).getEnd());
    assertPoint(new Point2D2(100, 15), path.last());
    // the loops of the library stop only on these flags, which nothing sets
    assertEquals(0, AbstractGraphLayout.guard);
    assertEquals(0, AbstractGraphLayout.controlFlag);
  }

  /**
   * Four components of two 30 x 30 nodes side by side, all at the origin.
   */
  private static DefaultGraphLayout pairs() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    for (int i = 0; i < 4; i++) {
      Node2 a = graph.createNode();
      Node2 b = graph.createNode();
      graph.setLocationXY(b, 50, 0);
      graph.createEdge(a, b);
    }
    return graph;
  }

  @Test
  void componentsAreArrangedApartAndRowsFollowTheRatio() {
    DefaultGraphLayout graph = pairs();
    Layouter layouter = new Layouter();
    layouter.setMinDistance(10);
    layouter.setMode((byte) 5);
    layouter.doLayout(graph);

    Node2[] nodes = graph.getNodeArray();
    for (int i = 0; i < nodes.length; i += 2) {
      // a component keeps its inner layout
      assertEquals(50, graph.getX(nodes[i + 1]) - graph.getX(nodes[i]), EPS);
      DoubleRect box = new DoubleRect(graph.getX(nodes[i]), graph.getY(nodes[i]), 80, 30);
      for (int j = i + 2; j < nodes.length; j += 2) {
        DoubleRect other = new DoubleRect(graph.getX(nodes[j]), graph.getY(nodes[j]), 80, 30);
        assertTrue(box.distanceTo(other) >= 10 - EPS, box + " " + other);
      }
    }
    // four 80 x 30 boxes: a row may be as wide as the root of their area with spacing, 120 for
    // ratio 1 and 208 for ratio 3
    assertEquals(new Rectangle(0, 0, 80, 150), graph.getGraphBounds());
    graph = pairs();
    layouter.setRatio(new Bounds(3, 1));
    layouter.doLayout(graph);
    assertEquals(new Rectangle(0, 0, 170, 70), graph.getGraphBounds());
  }

  @Test
  void groupNodesEncloseTheirChildren() {
    DefaultGraphLayout graph = chain(4);
    Node2[] nodes = graph.getNodeArray();
    Node2 group = graph.createNode();
    IntMap ids = Maps.createIntMap();
    IntMap parents = Maps.createIntMap();
    IntMap groups = Maps.createIntMap();
    for (int i = 0; i < nodes.length; i++) {
      ids.set(nodes[i], "n" + i);
    }
    ids.set(group, "group");
    groups.setBool(group, true);
    parents.set(nodes[1], "group");
    parents.set(nodes[2], "group");
    graph.setDataProvider(GroupingDataKeys.NODE_ID_KEY, ids);
    graph.setDataProvider(GroupingDataKeys.PARENT_ID_KEY, parents);
    graph.setDataProvider(GroupingDataKeys.GROUP_KEY, groups);

    RandomLayouter layouter = new RandomLayouter();
    layouter.setSeed(3);
    layouter.doLayout(graph);

    DoubleRect box = graph.getNodeRect(group);
    for (int i = 1; i <= 2; i++) {
      DoubleRect child = graph.getNodeRect(nodes[i]);
      // the default insets are 5 on every side
      assertTrue(box.x <= child.x - 5 + EPS && box.getMaxX() >= child.getMaxX() + 5 - EPS, box + " " + child);
      assertTrue(box.y <= child.y - 5 + EPS && box.getMaxY() >= child.getMaxY() + 5 - EPS, box + " " + child);
    }
    assertEquals(Math.abs(graph.getX(nodes[1]) - graph.getX(nodes[2])) + 40 + 10, box.width, EPS);
  }

  @Test
  void orientationTurnsTheGraphAndTurnsItBack() {
    DefaultGraphLayout graph = chain(2);
    Edge edge = graph.firstEdge();
    graph.getEdgeLayout(edge).addCoordinates(70, 50);
    IntMap constraints = Maps.createIntMap();
    constraints.set(edge, FixableFlag.of((byte) 1, true));
    graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, constraints);
    ItemResolver resolver = new ItemResolver((byte) 1);

    resolver.bind(graph);
    // a quarter turn: (x, y) becomes (-y, x), a 40 x 30 box becomes 30 x 40, and top becomes right
    assertPoint(new Point2D2(-15, 20), graph.getCenter(edge.source()));
    assertEquals(30, graph.getWidth(edge.source()), EPS);
    assertPoint(new Point2D2(-50, 70), graph.getEdgeLayout(edge).getBend(0));
    assertEquals(4, FixableFlag.forSource(graph, edge).getSide());
    assertPoint(new Point2D2(70, -50), resolver.resolveBackward(new Point2D2(50, 70)));

    resolver.unbind(graph);
    assertPoint(new Point2D2(20, 15), graph.getCenter(edge.source()));
    assertEquals(40, graph.getWidth(edge.source()), EPS);
    assertPoint(new Point2D2(70, 50), graph.getEdgeLayout(edge).getBend(0));
    assertEquals(1, FixableFlag.forSource(graph, edge).getSide());
  }

  @Test
  void presetCoordinatesAndBarycentersPlaceNodes() {
    DefaultGraphLayout graph = chain(3);
    Node2[] nodes = graph.getNodeArray();
    IntMap locations = Maps.createIntMap();
    locations.set(nodes[1], new Point2D2(100, 200));
    graph.setDataProvider(PresetCoordinateStage.nodeLocationKey, locations);
    new PresetCoordinateStage().doLayout(graph);
    assertPoint(new Point2D2(100, 200), graph.getLocation(nodes[1]));
    assertPoint(new Point2D2(200, 0), graph.getLocation(nodes[2]));

    // a new node joined to the two ends goes to the mean of their centers
    Node2 added = graph.createNode();
    graph.createEdge(nodes[0], added);
    graph.createEdge(added, nodes[2]);
    IntMap affected = Maps.createIntMap();
    affected.setBool(added, true);
    graph.setDataProvider(PlaceNodesAtBarycenterStage.affectedNodesKey, affected);
    new PlaceNodesAtBarycenterStage().doLayout(graph);
    assertPoint(new Point2D2(120, 15), graph.getCenter(added));
    assertPoint(new Point2D2(120, 15), graph.getEdgePathWithEnds(added.firstInEdge()).last());
  }

  @Test
  void traceMapperLaysOutACopyAndWritesItBack() {
    DefaultGraphLayout graph = chain(3);
    TraceMapper copy = new TraceMapper(graph);
    assertEquals(3, copy.nodeCount());
    assertEquals(2, copy.edgeCount());
    IntMap locations = Maps.createIntMap();
    locations.set(copy.firstNode(), new Point2D2(-50, -60));
    copy.setDataProvider(PresetCoordinateStage.nodeLocationKey, locations);
    new PresetCoordinateStage().doLayout(copy);
    // the original changes only when the result is applied
    assertPoint(new Point2D2(0, 0), graph.getLocation(graph.firstNode()));
    copy.apply();
    assertPoint(new Point2D2(-50, -60), graph.getLocation(graph.firstNode()));
    assertEquals(graph.firstNode(), copy.keyOfNode(copy.firstNode()));
  }

  @Test
  void normalizerSortsNodesAndEdgesByTheirKeys() {
    DefaultGraphLayout graph = chain(3);
    Node2[] nodes = graph.getNodeArray();
    Edge[] edges = graph.getEdgeArray();
    IntMap nodeKeys = Maps.createIntMap();
    IntMap edgeKeys = Maps.createIntMap();
    for (int i = 0; i < nodes.length; i++) {
      nodeKeys.set(nodes[i], Integer.valueOf(-i));
    }
    for (int i = 0; i < edges.length; i++) {
      edgeKeys.set(edges[i], Integer.valueOf(-i));
    }
    graph.setDataProvider(GraphElementNormalizer.comparableNodeKey, nodeKeys);
    graph.setDataProvider(GraphElementNormalizer.comparableEdgeKey, edgeKeys);
    new GraphElementNormalizer().doLayout(graph);

    assertEquals(Arrays.asList(nodes[2], nodes[1], nodes[0]), Arrays.asList(graph.getNodeArray()));
    assertEquals(Arrays.asList(edges[1], edges[0]), Arrays.asList(graph.getEdgeArray()));
    assertEquals(nodes[1], graph.getEdgeArray()[0].source());
    assertFalse(graph.isEmpty());
  }
}
