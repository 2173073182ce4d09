package layout.kandinsky.compact;

import static app.layout.Drawings.assertEndsOnBorder;
import static app.layout.Drawings.assertNoOverlap;
import static app.layout.Drawings.assertOrthogonal;
import static app.layout.Drawings.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.layout.DefaultGraphLayout;
import app.layout.Drawings;
import app.layout.EdgeRoute;
import app.layout.ItemKey;
import app.layout.LabelLayoutKeys;
import app.layout.orthogonal.core.BaseLayouter;
import app.util.Maps;
import layout.group.GroupingDataKeys;

class CompactTest {
  private static final double EPS = 1e-9;

  /**
   * Nodes 40 x 30 at the corners of a 300 x 300 square, a -> b, a -> c, b -> d, c -> d; the edges
   * run straight from center to center, and b -> c makes a wide detour above the square.
   */
  private static DefaultGraphLayout square() {
    DefaultGraphLayout graph = Drawings.square(300, 300);
    Node2[] corners = graph.getNodeArray();
    Edge detour = graph.createEdge(corners[1], corners[2]);
    graph.getEdgeLayout(detour).addCoordinates(320, -200);
    graph.getEdgeLayout(detour).addCoordinates(-200, -200);
    graph.getEdgeLayout(detour).addCoordinates(-200, 315);
    return graph;
  }

  private static double length(PointList path) {
    double length = 0;
    Point2D2[] points = path.toArray();
    for (int i = 0; i + 1 < points.length; i++) {
      length += Point2D2.distance(points[i], points[i + 1]);
    }
    return length;
  }

  private static double totalLength(DefaultGraphLayout graph) {
    double total = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      total += length(graph.getEdgePathWithEnds(ec.edge()));
    }
    return total;
  }

  /**
   * Every path is orthogonal and runs from the border of its source to the border of its target,
   * and no two nodes overlap.
   */
  private static void assertDrawing(DefaultGraphLayout graph) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertOrthogonal(graph.getEdgePathWithEnds(ec.edge()), EPS);
      assertEndsOnBorder(graph, ec.edge(), EPS);
    }
    assertNoOverlap(graph);
  }

  private static CompactorLayouter compact(BaseLayouter model, short direction) {
    CompactorLayouter compactor = new CompactorLayouter();
    compactor.setDirection(direction);
    compactor.attach(model);
    compactor.compact();
    return compactor;
  }

  @Test
  void compactorBringsASpreadOutDrawingTogetherAndRoutesItsEdgesAnew() {
    DefaultGraphLayout graph = square();
    Rectangle before = graph.getGraphBounds();
    double lengthBefore = totalLength(graph);
    compact(new BaseLayouter(graph), CompactorConstants.DIRECTION_NONE);

    // the nodes that share a row or a column keep the spacing 20 between them
    Node2[] nodes = graph.getNodeArray();
    assertEquals(new DoubleRect(0, 0, 40, 30), graph.getNodeRect(nodes[0]));
    assertEquals(new DoubleRect(60, 0, 40, 30), graph.getNodeRect(nodes[1]));
    assertEquals(new DoubleRect(0, 50, 40, 30), graph.getNodeRect(nodes[2]));
    assertEquals(new DoubleRect(60, 50, 40, 30), graph.getNodeRect(nodes[3]));
    assertDrawing(graph);
    Rectangle after = graph.getGraphBounds();
    assertTrue(after.width * after.height < before.width * before.height / 10, after.toString());
    assertTrue(totalLength(graph) < lengthBefore / 10);
    // a -> b is straight, and the detour b -> c now runs down the gap between a and b
    assertEquals(2, graph.getEdgePathWithEnds(nodes[0].firstOutEdge()).toArray().length);
    assertEquals(Arrays.asList(new Point2D2(60, 15), new Point2D2(50, 15), new Point2D2(50, 65), new Point2D2(40, 65)),
      Arrays.asList(graph.getEdgePathWithEnds(graph.getEdgeArray()[4]).toArray()));
  }

  @Test
  void compactionFollowsTheDirectionSet() {
    DefaultGraphLayout graph = square();
    compact(new BaseLayouter(graph), CompactorConstants.DIRECTION_LEFT);
    Node2[] nodes = graph.getNodeArray();
    // only x changes
    assertEquals(new DoubleRect(60, 0, 40, 30), graph.getNodeRect(nodes[1]));
    assertEquals(new DoubleRect(0, 300, 40, 30), graph.getNodeRect(nodes[2]));
    assertDrawing(graph);

    graph = square();
    compact(new BaseLayouter(graph), CompactorConstants.DIRECTION_DOWN);
    nodes = graph.getNodeArray();
    // only y changes, toward the bottom row, which stays
    assertEquals(new DoubleRect(0, 250, 40, 30), graph.getNodeRect(nodes[0]));
    assertEquals(new DoubleRect(300, 250, 40, 30), graph.getNodeRect(nodes[1]));
    assertEquals(new DoubleRect(0, 300, 40, 30), graph.getNodeRect(nodes[2]));
    assertDrawing(graph);
  }

  @Test
  void haloAndLabelsKeepTheirRoomUnlessOverlapIsAllowed() {
    for (int allow = 0; allow < 2; allow++) {
      DefaultGraphLayout graph = new DefaultGraphLayout();
      Node2 a = node(graph, 0, 0);
      Node2 b = node(graph, 300, 0);
      Node2 c = node(graph, 0, 300);
      graph.createEdge(a, b);
      IntMap halos = Maps.createIntMap();
      halos.set(a, new ItemKey(0, 0, 0, 30));
      graph.setDataProvider(ItemKey.NODE_KEY, halos);
      // a label 10 high, 5 above c's top
      IntMap labels = Maps.createIntMap();
      labels.set(c, new EdgeRoute[] {new EdgeRoute(new Geometry(-20, -20, 40, 10))});
      graph.setDataProvider(LabelLayoutKeys.nodeLabelKey, labels);
      CompactorLayouter compactor = new CompactorLayouter();
      compactor.setAllowOverlap(allow == 1);
      compactor.setDirection(CompactorConstants.DIRECTION_RIGHT);
      compactor.setCompactVertically(true);
      compactor.attach(new BaseLayouter(graph));
      compactor.compact();

      // b is the rightmost node and stays; a keeps its halo of 30 and the spacing from b, and c
      // moves right under b and then up, with the room for its label above it
      assertEquals(new DoubleRect(300, 0, 40, 30), graph.getNodeRect(b));
      assertEquals(allow == 1 ? 240 : 210, graph.getX(a), EPS);
      assertEquals(new DoubleRect(300, allow == 1 ? 50 : 65, 40, 30), graph.getNodeRect(c));
      assertDrawing(graph);
    }
  }

  @Test
  void compactionEngineGrowsNodesByHaloAndLabelsAndHandsOutTheirBoxes() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 60, 0);
    Node2 group = node(graph, 0, 100);
    IntMap halos = Maps.createIntMap();
    halos.set(a, new ItemKey(5, 0, 0, 0));
    halos.set(group, new ItemKey(5, 5, 5, 5));
    graph.setDataProvider(ItemKey.NODE_KEY, halos);
    // a label 30 wide right of a, reaching into b
    IntMap labels = Maps.createIntMap();
    labels.set(a, new EdgeRoute[] {new EdgeRoute(new Geometry(25, 5, 30, 10))});
    graph.setDataProvider(LabelLayoutKeys.nodeLabelKey, labels);
    // the node with id "g" is the parent of b, so it is a group node and is left as it is
    IntMap ids = Maps.createIntMap();
    IntMap parents = Maps.createIntMap();
    ids.set(a, "a");
    ids.set(b, "b");
    ids.set(group, "g");
    parents.set(b, "g");
    graph.setDataProvider(GroupingDataKeys.NODE_ID_KEY, ids);
    graph.setDataProvider(GroupingDataKeys.PARENT_ID_KEY, parents);

    CompactionEngine engine = new CompactionEngine();
    engine.compactNodes(graph, 3);
    // a grows by 5 at the top and 35 at the right; overlapping b by 15, it is pushed left by 15
    assertEquals(new DoubleRect(-15, -5, 75, 35), graph.getNodeRect(a));
    assertEquals(new DoubleRect(0, 100, 40, 30), graph.getNodeRect(group));
    ItemList boxes = engine.collectNodeBoxes(graph, a);
    assertEquals(2, boxes.size());
    assertEquals(new DoubleRect(-15, -5, 40, 35), boxes.get(0));
    assertEquals(new DoubleRect(30, 10, 30, 10), boxes.get(1));
    assertEquals(1, engine.collectNodeBoxes(graph, group).size());
    engine.reset();
    assertEquals(new DoubleRect(-15, 0, 40, 30), graph.getNodeRect(a));
  }

  @Test
  void fixedNodesStayAndFlaggedEdgesAreReportedAsFlagged() {
    DefaultGraphLayout graph = square();
    Node2[] nodes = graph.getNodeArray();
    ConstrainedLayout model = new ConstrainedLayout(graph);
    model.fixNode(nodes[3]);
    Edge edge = graph.firstEdge();
    model.flagNode(edge);
    compact(model, CompactorConstants.DIRECTION_NONE);

    assertEquals(new DoubleRect(300, 300, 40, 30), graph.getNodeRect(nodes[3]));
    assertEquals(new DoubleRect(60, 0, 40, 30), graph.getNodeRect(nodes[1]));
    assertEquals(new DoubleRect(0, 50, 40, 30), graph.getNodeRect(nodes[2]));
    assertDrawing(graph);
    assertTrue(model.isFixedNode(nodes[3]));
    assertFalse(model.isFixedNode(nodes[0]));
    assertTrue(model.isNodeFlagged(edge));
    assertFalse(model.isNodeFlagged(edge.nextEdge()));
  }

  @Test
  void aFixedNodeWithAHaloStaysAndTheOthersKeepTheirDistanceFromIt() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 fixed = node(graph, 100, 0);
    Node2 left = node(graph, 50, 0);
    Node2 right = node(graph, 300, 0);
    IntMap halos = Maps.createIntMap();
    halos.set(fixed, new ItemKey(0, 30, 0, 0));
    graph.setDataProvider(ItemKey.NODE_KEY, halos);
    ConstrainedLayout model = new ConstrainedLayout(graph);
    model.fixNode(fixed);
    compact(model, CompactorConstants.DIRECTION_LEFT);

    // the node within the halo keeps its place, and the node on the right comes up to the spacing
    assertEquals(new DoubleRect(100, 0, 40, 30), graph.getNodeRect(fixed));
    assertEquals(new DoubleRect(50, 0, 40, 30), graph.getNodeRect(left));
    assertEquals(new DoubleRect(160, 0, 40, 30), graph.getNodeRect(right));
  }
}
