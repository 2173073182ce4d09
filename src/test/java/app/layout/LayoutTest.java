/*
 * Exercises the layout stages and layouters of app.layout on small graphs, mostly built by
 * chain(), whose node i is 40 x 30 with its upper left corner at (100 i, 0). Each test fills
 * IntMap or EdgeMap providers under a stage's keys and runs doLayout once or more. It then
 * compares node boxes, edge paths with ends and label boxes against hand-computed numbers. Many
 * stages wrap a core: PresetCoordinateStage serves as a predictable core that writes locations,
 * sizes and paths from its maps, and moveAll gives one that shifts every node. Providers are
 * registered before doLayout because the stages read them while they run.
 */
package app.layout;

import static app.layout.Drawings.assertEndsOnBorder;
import static app.layout.Drawings.assertNoOverlap;
import static app.layout.Drawings.assertOrthogonal;
import static app.layout.Drawings.assertPoint;
import static app.layout.Drawings.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.Point2D2;
import app.geom.PointList;
import app.geom.Vector2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.basic.RandomLayouter;
import app.util.Maps;
import layout.group.GroupingDataKeys;

class LayoutTest {
  /**
   * Tolerance for comparing doubles; the expected coordinates are hand-computed sums and averages
   * of small numbers.
   */
  private static final double EPS = 1e-9;

  /**
   * Nodes 40 x 30 at x = 100 * i, joined in a chain.
   */
  private static DefaultGraphLayout chain(int count) {
    // Node i spans x from 100 i to 100 i + 40, so centers sit at (100 i + 20, 15) and neighbouring
    // boxes leave a gap of 60; most expected coordinates below are derived from these centers.
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 previous = null;
    for (int i = 0; i < count; i++) {
      Node2 node = graph.createNode();
      graph.setSize(node, 40, 30);
      graph.setLocationXY(node, 100 * i, 0);
      // Edges run from node i - 1 to node i, so n nodes give n - 1 edges, and 0 or 1 nodes give
      // none.
      if (previous != null) {
        graph.createEdge(previous, node);
      }
      previous = node;
    }
    return graph;
  }

  /**
   * The path has the points (x0, y0), (x1, y1), ...
   */
  private static void assertPoints(PointList path, double... coordinates) {
    Point2D2[] points = path.toArray();
    // The count is checked first, so a path with extra or missing points fails showing its own
    // text rather than on some point; an odd number of coordinates loses its last value to the
    // integer division.
    assertEquals(coordinates.length / 2, points.length, path.toString());
    for (int i = 0; i < points.length; i++) {
      assertPoint(new Point2D2(coordinates[2 * i], coordinates[2 * i + 1]), points[i]);
    }
  }

  private static List positions(DefaultGraphLayout graph) {
    // Locations in node cursor order; two such lists are equal only when the location values of
    // each node compare equal, which the same-seed check relies on.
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
    // A bend far outside the layout bounds on the edge 0 -> 1, so the path checks below can see
    // that the layouter throws it away.
    graph.getEdgeLayout(first.firstOutEdge()).addCoordinates(999, 999);
    RandomLayouter layouter = new RandomLayouter();
    layouter.setSeed(7);
    // Nodes must land inside x 10 to 310 and y 20 to 220, the right and bottom edges being 10 +
    // 300 and 20 + 200.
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
      // Only a source end and a target end, with no bends left.
      assertEquals(2, path.toArray().length);
      assertPoint(graph.getCenter(edge.source()), path.first());
      assertPoint(graph.getCenter(edge.target()), path.last());
    }
    // the same seed gives the same drawing
    List before = positions(graph);
    // The second run starts from the drawing of the first, so equal positions show that a layouter
    // reused with seed 7 repeats its result.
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
    // The first point becomes the source port, stored relative to the source center: (40, 15) -
    // (20, 15) = (20, 0); the middle point is the only bend.
    assertPoint(new Point2D2(20, 0), graph.getSourcePoint(edge));
    assertEquals(1, graph.getEdgeLayout(edge).getBendCount());

    // Moving the source by (0, 50) takes its center to (20, 65); the port moves with it to (40,
    // 65), while the bend and the target end stay put.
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
    // Nodes keep their default size, taken as 30 x 30 here, so each pair with a at x 0 and b at x
    // 50 fills a component box 80 x 30, and all four components start on top of each other.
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
    // Components must end at least 10 apart, checked with distanceTo below.
    layouter.setMinDistance(10);
    layouter.setMode((byte) 5);
    layouter.doLayout(graph);

    Node2[] nodes = graph.getNodeArray();
    // Nodes come in creation order, so indices i and i + 1 form one component.
    for (int i = 0; i < nodes.length; i += 2) {
      // a component keeps its inner layout
      assertEquals(50, graph.getX(nodes[i + 1]) - graph.getX(nodes[i]), EPS);
      // The component box is rebuilt from its left node, which holds only because the inner offset
      // of 50 was just checked.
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
    // With ratio 3 two boxes share a row: width 80 + 10 + 80 = 170 and height 30 + 10 + 30 = 70.
    assertEquals(new Rectangle(0, 0, 170, 70), graph.getGraphBounds());
  }

  @Test
  void groupNodesEncloseTheirChildren() {
    DefaultGraphLayout graph = chain(4);
    Node2[] nodes = graph.getNodeArray();
    // The group node gets no size or location of its own; the layouter has to size it from its
    // children.
    Node2 group = graph.createNode();
    IntMap ids = Maps.createIntMap();
    IntMap parents = Maps.createIntMap();
    IntMap groups = Maps.createIntMap();
    for (int i = 0; i < nodes.length; i++) {
      // The ids link the three maps: a child names its group by the id string, not by the node.
      ids.set(nodes[i], "n" + i);
    }
    ids.set(group, "group");
    groups.setBool(group, true);
    // Only nodes 1 and 2 belong to the group; nodes 0 and 3 stay at top level.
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
    // The group is exactly as wide as its children span: their horizontal distance, one node width
    // of 40, and the insets 5 + 5.
    assertEquals(Math.abs(graph.getX(nodes[1]) - graph.getX(nodes[2])) + 40 + 10, box.width, EPS);
  }

  @Test
  void orientationTurnsTheGraphAndTurnsItBack() {
    DefaultGraphLayout graph = chain(2);
    Edge edge = graph.firstEdge();
    graph.getEdgeLayout(edge).addCoordinates(70, 50);
    IntMap constraints = Maps.createIntMap();
    // Side 1, which the port side test below reads as top, fixed on the source end, so the turn of
    // the constraint can be checked.
    constraints.set(edge, FixableFlag.of((byte) 1, true));
    graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, constraints);
    ItemResolver resolver = new ItemResolver((byte) 1);

    resolver.bind(graph);
    // a quarter turn: (x, y) becomes (-y, x), a 40 x 30 box becomes 30 x 40, and top becomes right
    assertPoint(new Point2D2(-15, 20), graph.getCenter(edge.source()));
    assertEquals(30, graph.getWidth(edge.source()), EPS);
    // The bend (70, 50) turns into (-50, 70).
    assertPoint(new Point2D2(-50, 70), graph.getEdgeLayout(edge).getBend(0));
    // Top, side 1, becomes right, side 4, in the legend of the port side test.
    assertEquals(4, FixableFlag.forSource(graph, edge).getSide());
    // Backward applies the inverse (x, y) -> (y, -x): (50, 70) goes to (70, -50).
    assertPoint(new Point2D2(70, -50), resolver.resolveBackward(new Point2D2(50, 70)));

    // Unbinding restores the center, width, bend and side from before bind.
    resolver.unbind(graph);
    assertPoint(new Point2D2(20, 15), graph.getCenter(edge.source()));
    assertEquals(40, graph.getWidth(edge.source()), EPS);
    assertPoint(new Point2D2(70, 50), graph.getEdgeLayout(edge).getBend(0));
    assertEquals(1, FixableFlag.forSource(graph, edge).getSide());
  }

  @Test
  void presetCoordinatesSetSizesLocationsAndPaths() {
    DefaultGraphLayout graph = chain(3);
    Node2[] nodes = graph.getNodeArray();
    Edge[] edges = graph.getEdgeArray();
    IntMap locations = Maps.createIntMap();
    IntMap sizes = Maps.createIntMap();
    IntMap paths = Maps.createIntMap();
    // Node 1 gets both a new location and a new size: box at (100, 200), 20 x 10, center (110,
    // 205).
    locations.set(nodes[1], new Point2D2(100, 200));
    sizes.set(nodes[1], new Bounds(20, 10));
    // The first and last of the three points become the ends of edge 0; only (20, 205) stays a
    // bend.
    paths.set(edges[0], new PointList(new Point2D2[] {new Point2D2(20, 30), new Point2D2(20, 205), new Point2D2(100, 205)}));
    // a path without points becomes a straight line from border to border
    paths.set(edges[1], new PointList(new Point2D2[0]));
    graph.setDataProvider(PresetCoordinateStage.nodeLocationKey, locations);
    graph.setDataProvider(PresetCoordinateStage.nodeSizeKey, sizes);
    graph.setDataProvider(PresetCoordinateStage.edgePathKey, paths);
    new PresetCoordinateStage().doLayout(graph);

    assertEquals(new DoubleRect(100, 200, 20, 10), graph.getNodeRect(nodes[1]));
    // Node 2 has no entry in the location map and keeps its chain position.
    assertPoint(new Point2D2(200, 0), graph.getLocation(nodes[2]));
    assertPoints(graph.getEdgePathWithEnds(edges[0]), 20, 30, 20, 205, 100, 205);
    // from (110, 205) towards (220, 15): the line leaves the 20 x 10 box at its top and enters
    // the other box at its bottom
    PointList straight = graph.getEdgePathWithEnds(edges[1]);
    assertEquals(1, straight.segmentCount());
    assertEquals(200, straight.first().getY(), EPS);
    assertEquals(30, straight.last().getY(), EPS);
  }

  @Test
  void barycentersPlaceNewNodesAmongTheirPlacedNeighbours() {
    DefaultGraphLayout graph = chain(3);
    Node2[] nodes = graph.getNodeArray();
    // the first new node is joined to both ends; the second one only to the first, so it is
    // placed after it, on its center
    Node2 added = graph.createNode();
    Node2 next = graph.createNode();
    graph.createEdge(nodes[0], added);
    graph.createEdge(added, nodes[2]);
    graph.createEdge(added, next);
    IntMap affected = Maps.createIntMap();
    // Both new nodes are marked affected; the chain nodes are not and keep their places.
    affected.setBool(added, true);
    affected.setBool(next, true);
    graph.setDataProvider(PlaceNodesAtBarycenterStage.affectedNodesKey, affected);
    new PlaceNodesAtBarycenterStage().doLayout(graph);

    // Only placed neighbours count: the centers (20, 15) of node 0 and (220, 15) of node 2 average
    // to (120, 15), while next, itself affected, is left out.
    assertPoint(new Point2D2(120, 15), graph.getCenter(added));
    assertPoint(new Point2D2(120, 15), graph.getCenter(next));
    // The edge from node 0 is rerouted to the new center, so its path runs from center to center.
    assertPoint(new Point2D2(120, 15), graph.getEdgePathWithEnds(added.firstInEdge()).last());
    assertPoint(new Point2D2(20, 15), graph.getEdgePathWithEnds(added.firstInEdge()).first());
  }

  @Test
  void traceMapperLaysOutACopyAndWritesItBack() {
    DefaultGraphLayout graph = chain(3);
    // This label box is centered at (70, 15), on the straight edge from node 0 to node 1.
    BlockRecord label = addEdgeLabel(graph, graph.firstEdge(), new Geometry(60, 20, 20, 10), (byte) 0);
    // The copy mirrors the nodes and edges of graph: 3 nodes and 2 edges here.
    TraceMapper copy = new TraceMapper(graph);
    assertEquals(3, copy.nodeCount());
    assertEquals(2, copy.edgeCount());
    IntMap locations = Maps.createIntMap();
    locations.set(copy.firstNode(), new Point2D2(-50, -60));
    // The provider is set on the copy, and the preset stage runs on the copy, not on graph.
    copy.setDataProvider(PresetCoordinateStage.nodeLocationKey, locations);
    new PresetCoordinateStage().doLayout(copy);
    // The first record for the copy's first edge stands for label, so setting its parameter
    // changes only the copy until apply.
    BlockRecord copied = copy.getIncidentEdges(copy.firstEdge())[0];
    copied.setModelParameter(new TimedItem(0, 0.25, new Vector2(0, 0), (byte) 0, 0.25));
    // the original changes only when the result is applied
    assertPoint(new Point2D2(0, 0), graph.getLocation(graph.firstNode()));
    // apply writes node locations and label parameters from the copy back to graph.
    copy.apply();
    assertPoint(new Point2D2(-50, -60), graph.getLocation(graph.firstNode()));
    assertEquals(0.25, ((TimedItem) label.getModelParameter()).getStart(), EPS);
    // keyOfNode maps a copy node to the graph node it came from.
    assertEquals(graph.firstNode(), copy.keyOfNode(copy.firstNode()));

    // rebuild follows the changed graph
    graph.removeNode(graph.lastNode());
    // A new edge 1 -> 0 brings the edge count back to 2.
    Edge back = graph.createEdge(graph.lastNode(), graph.firstNode());
    // rebuild makes the copy follow the current graph; keyOfLane then maps its new last edge to
    // back.
    copy.rebuild();
    assertEquals(2, copy.nodeCount());
    assertEquals(2, copy.edgeCount());
    assertEquals(back, copy.keyOfLane(copy.lastEdge()));
    assertEquals(copy.firstNode(), copy.lastEdge().target());
  }

  @Test
  void normalizerSortsNodesAndEdgesByTheirKeys() {
    DefaultGraphLayout graph = chain(3);
    Node2[] nodes = graph.getNodeArray();
    Edge[] edges = graph.getEdgeArray();
    IntMap nodeKeys = Maps.createIntMap();
    IntMap edgeKeys = Maps.createIntMap();
    for (int i = 0; i < nodes.length; i++) {
      // Keys -i make the sorted order the reverse of creation order.
      nodeKeys.set(nodes[i], Integer.valueOf(-i));
    }
    for (int i = 0; i < edges.length; i++) {
      edgeKeys.set(edges[i], Integer.valueOf(-i));
    }
    graph.setDataProvider(GraphElementNormalizer.comparableNodeKey, nodeKeys);
    graph.setDataProvider(GraphElementNormalizer.comparableEdgeKey, edgeKeys);
    new GraphElementNormalizer().doLayout(graph);

    // Sorted ascending by key, -2, -1, 0 give nodes 2, 1, 0, and edge keys -1, 0 give edges 1, 0.
    assertEquals(Arrays.asList(nodes[2], nodes[1], nodes[0]), Arrays.asList(graph.getNodeArray()));
    assertEquals(Arrays.asList(edges[1], edges[0]), Arrays.asList(graph.getEdgeArray()));
    // Reordering keeps the edges themselves: the first edge is now 1 -> 2, whose source is node 1.
    assertEquals(nodes[1], graph.getEdgeArray()[0].source());
    assertFalse(graph.isEmpty());
  }

  @Test
  void stageChainLinksItsStagesAndWithoutStagesRunsItsDelegate() {
    DefaultGraphLayout graph = chain(3);
    Node2[] nodes = graph.getNodeArray();
    IntMap locations = Maps.createIntMap();
    // Only node 2 is in the location map; the preset stage leaves nodes 0 and 1 where they are.
    locations.set(nodes[2], new Point2D2(200, 200));
    graph.setDataProvider(PresetCoordinateStage.nodeLocationKey, locations);
    IntMap affected = Maps.createIntMap();
    affected.setBool(nodes[1], true);
    graph.setDataProvider(PlaceNodesAtBarycenterStage.affectedNodesKey, affected);

    // the barycenter stage runs the preset stage, then places node 1 between the moved ends
    StageChain chain = new StageChain();
    chain.addLast(new PresetCoordinateStage());
    // addFirst puts the barycenter stage ahead of the preset stage although it is added second.
    chain.addFirst(new PlaceNodesAtBarycenterStage());
    chain.doLayout(graph);
    // Node 2 at (200, 200) has center (220, 215); with node 0 at center (20, 15) the average is
    // (120, 115).
    assertPoint(new Point2D2(120, 115), graph.getCenter(nodes[1]));

    StageChain empty = new StageChain();
    // A chain without stages runs its delegate alone.
    empty.setDelegate(new PresetCoordinateStage());
    // The map changes after the provider was set; the stage reads it when it runs.
    locations.set(nodes[0], new Point2D2(-50, -50));
    assertTrue(empty.canLayout(graph));
    empty.doLayout(graph);
    assertPoint(new Point2D2(-50, -50), graph.getLocation(nodes[0]));
  }

  @Test
  void multiplexerRunsTheLayoutOfTheFirstNodeThatNamesOne() {
    DefaultGraphLayout graph = chain(3);
    Node2[] nodes = graph.getNodeArray();
    IntMap locations = Maps.createIntMap();
    locations.set(nodes[0], new Point2D2(7, 8));
    graph.setDataProvider(PresetCoordinateStage.nodeLocationKey, locations);
    IntMap layouts = Maps.createIntMap();
    // Only node 1 names a layout, and it runs on the whole graph: node 0, which names none, still
    // goes to (7, 8), while node 1, absent from the location map, stays at (100, 0).
    layouts.set(nodes[1], new PresetCoordinateStage());
    graph.setDataProvider(LayoutMultiplexerStage.layouterKey, layouts);
    RandomLayouter fallback = new RandomLayouter();
    // The delegate's bounds start at (1000, 1000), far from every node, so its run is easy to tell
    // apart.
    fallback.setBounds(new Rectangle(1000, 1000, 200, 200));
    LayoutMultiplexerStage multiplexer = new LayoutMultiplexerStage();
    multiplexer.setDelegate(fallback);

    multiplexer.doLayout(graph);
    assertPoint(new Point2D2(7, 8), graph.getLocation(nodes[0]));
    assertPoint(new Point2D2(100, 0), graph.getLocation(nodes[1]));
    // no node names a layout, so the delegate runs
    layouts.set(nodes[1], null);
    multiplexer.doLayout(graph);
    // Nodes 0 and 2 both far out show that the delegate moved the whole graph.
    assertTrue(graph.getX(nodes[0]) >= 1000 && graph.getY(nodes[2]) >= 1000, positions(graph).toString());
  }

  @Test
  void orthogonalLayoutFoldsAWideChainIntoStrips() {
    DefaultGraphLayout graph = chain(8);
    // Default settings; no providers are needed.
    new OrthogonalLayout().doLayout(graph);

    // 780 x 30 before; the aspect ratio 1 is approached
    Rectangle bounds = graph.getGraphBounds();
    // Each side of the bounds is less than twice the other.
    assertTrue(bounds.width < 2 * bounds.height && bounds.height < 2 * bounds.width, bounds.toString());
    Node2[] nodes = graph.getNodeArray();
    assertNoOverlap(graph);
    // the first strip keeps its order, the second lies below it, mirrored
    assertEquals(0, graph.getY(nodes[1]), EPS);
    // Node 2 begins the second strip, at least one node height of 30 plus a spacing of 10 below
    // the first row.
    assertTrue(graph.getY(nodes[2]) >= 30 + 10 - EPS);
    assertTrue(graph.getX(nodes[2]) > graph.getX(nodes[3]));
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      PointList path = graph.getEdgePathWithEnds(ec.edge());
      assertOrthogonal(path, EPS);
      // The ends lie at the node centers, as the layout sets no ports.
      assertPoint(graph.getCenter(ec.edge().source()), path.first());
      assertPoint(graph.getCenter(ec.edge().target()), path.last());
    }
  }

  @Test
  void straightenerDropsCollinearAndDoubledBends() {
    DefaultGraphLayout graph = chain(2);
    Edge edge = graph.firstEdge();
    EdgeBendStraightener straightener = new EdgeBendStraightener();
    // One pass per mode; the bends are cleared and rebuilt each time, so both passes start from
    // the same path.
    for (int strict = 0; strict < 2; strict++) {
      straightener.setStrict(strict == 1);
      EdgeBends bends = graph.getEdgeLayout(edge);
      bends.clearBends();
      // A point on y = 15 before the corner (70, 15), that corner twice, two points on x = 70 up
      // to (70, 60), and on y = 60 a run to 100, back to 90, then on to 120.
      double[] points = {50, 15, 70, 15, 70, 15, 70, 40.001, 70, 60, 100, 60, 90, 60, 120, 60};
      for (int i = 0; i < points.length; i += 2) {
        bends.addCoordinates(points[i], points[i + 1]);
      }
      straightener.doLayout(graph);
      if (strict == 0) {
        // Non-strict: the ends are the centers (20, 15) and (120, 15); collinear points and the
        // doubled corner go, and the run 100, 90, 120 on y = 60 collapses to its last point.
        assertPoints(graph.getEdgePathWithEnds(edge), 20, 15, 70, 15, 70, 60, 120, 60, 120, 15);
      } else {
        // a path that turns back keeps its turn
        assertPoints(graph.getEdgePathWithEnds(edge), 20, 15, 70, 15, 70, 60, 100, 60, 90, 60, 120, 60, 120, 15);
      }
    }
  }

  /**
   * Adds a label to the edge whose box is centered on the edge path (BlockFactory mode 0) or
   * anywhere near it (mode 1), as close to the given box as the model allows.
   */
  private static BlockRecord addEdgeLabel(DefaultGraphLayout graph, Edge edge, Geometry box, byte mode) {
    // The layout cache of a DefaultGraphLayout is cast to LabelLayoutAdder; createBlockWith builds
    // the label record and addEdgeLabelLayout attaches it to the edge.
    LabelLayoutAdder labels = (LabelLayoutAdder) graph.getLayoutCache();
    BlockRecord label = labels.createBlockWith(edge, box, new BlockFactory(mode), null);
    labels.addEdgeLabelLayout(edge, label);
    return label;
  }

  @Test
  void portLayoutStageHandsLabelBoxesToItsCoreAndFitsTheModelToTheBoxesItWrites() {
    DefaultGraphLayout graph = chain(2);
    Edge edge = graph.firstEdge();
    // As the centers asserted in these tests show, a Geometry(x, y, w, h) has its center at (x + w
    // / 2, y - h / 2); this box is centered at (70, 15), on the edge.
    BlockRecord label = addEdgeLabel(graph, edge, new Geometry(60, 20, 20, 10), (byte) 0);
    // Collects the label boxes the core was given.
    final List seen = new ArrayList();
    PortLayoutStage stage = new PortLayoutStage();
    // The core both moves a node and changes a label box, so the stage has to carry the label
    // change back after the move.
    stage.setDelegate(new Keys() {
      public boolean canLayout(AbstractGraphLayout layout) {
        return true;
      }

      public void doLayout(AbstractGraphLayout layout) {
        // the target center moves to (120, 115), and the core puts the label box at (120, 100)
        layout.moveNode(layout.lastNode(), 0, 100);
        // The stage offers the labels to its core through the Keys.edgeLabelKey provider, one
        // EdgeRoute per label.
        EdgeRoute[] routes = (EdgeRoute[]) layout.getDataProvider(Keys.edgeLabelKey).get(layout.firstEdge());
        seen.add(routes[0].getGeometry());
        // setPayload replaces the box the core reports for this label; its center is (120, 100).
        routes[0].setPayload(new Geometry(110, 105, 20, 10));
      }
    });
    stage.doLayout(graph);

    // the core saw the box where it was
    assertEquals(Arrays.asList(new Geometry(60, 20, 20, 10)), seen);
    // the model keeps the label on the path, at the point nearest to the box the core wrote
    assertPoint(new Point2D2(112.5, 107.5), label.getGeometry().getCenter());
    // The same point lies 0.925 of the way along the straight path from (20, 15) to (120, 115): 20
    // + 92.5 and 15 + 92.5.
    assertEquals(0.925, ((TimedItem) label.getModelParameter()).getStart(), EPS);
    // The label provider exists only while the core runs.
    assertEquals(null, graph.getDataProvider(Keys.edgeLabelKey));
  }

  /**
   * A core that moves every node by (dx, dy).
   */
  private static Keys moveAll(final double dx, final double dy) {
    return new Keys() {
      public boolean canLayout(AbstractGraphLayout layout) {
        return true;
      }

      public void doLayout(AbstractGraphLayout layout) {
        for (NodeCursor nc = layout.getNodeCursor(); nc.ok(); nc.next()) {
          layout.moveNode(nc.node(), dx, dy);
        }
      }
    };
  }

  @Test
  void portLayoutStageLeavesLabelsWhereTheyWereAndWithCenteringMovesThemWithTheirNodes() {
    // Run 0 leaves centering off and run 1 turns it on; each run builds its own graph.
    for (int centering = 0; centering < 2; centering++) {
      DefaultGraphLayout graph = new DefaultGraphLayout();
      Node2 a = node(graph, 1000, 1000, 40, 30);
      Edge edge = graph.createEdge(a, node(graph, 1200, 1000, 40, 30));
      // one label on the path, one beside it, and one node label above the source
      BlockRecord l1 = addEdgeLabel(graph, edge, new Geometry(1130, 1020, 20, 10), (byte) 0);
      // Mode 1 lets this label sit beside the path: its center (1060, 1040) is 25 below the path
      // at y = 1015.
      BlockRecord l2 = addEdgeLabel(graph, edge, new Geometry(1050, 1045, 20, 10), (byte) 1);
      LabelLayoutAdder labels = (LabelLayoutAdder) graph.getLayoutCache();
      // Builds the node label whose box ends at y 995, above the node top at 1000, with center
      // (1015, 990).
      NodeLabelLayout nodeLabel = labels.createEdge(a, new Geometry(1000, 995, 30, 10));
      labels.addNodeLabelLayout(a, nodeLabel);
      PortLayoutStage stage = new PortLayoutStage();
      stage.setLayoutNodes(true);
      stage.setUsePorts(true);
      stage.setCenterEdges(centering == 1);
      stage.setCenterNodes(centering == 1);
      // A core that moves nothing: every label center must come out as it went in.
      stage.setDelegate(moveAll(0, 0));
      stage.doLayout(graph);

      // The centers follow the Geometry rule: (1130 + 10, 1020 - 5), (1050 + 10, 1045 - 5) and,
      // below, (1000 + 15, 995 - 5).
      assertPoint(1140, 1015, l1.getGeometry().getCenter());
      assertPoint(1060, 1040, l2.getGeometry().getCenter());
      assertPoint(1015, 990, nodeLabel.getGeometry().getCenter());
      if (centering == 1) {
        // relative to their node centers, the labels go along with the nodes
        stage.setDelegate(moveAll(0, 100));
        stage.doLayout(graph);
        assertPoint(1140, 1115, l1.getGeometry().getCenter());
        assertPoint(1060, 1140, l2.getGeometry().getCenter());
        assertPoint(1015, 1090, nodeLabel.getGeometry().getCenter());
      }
    }
  }

  @Test
  void fixedEndsGoBackToTheirOffsetsAfterTheCoreMovedThem() {
    // Both stages get the same graph setup and the same preset core.
    LayoutStage[] stages = {new NodeAnchorStage(), new SnapshotLayout()};
    for (int i = 0; i < stages.length; i++) {
      DefaultGraphLayout graph = chain(2);
      Edge edge = graph.firstEdge();
      // Relative to the source center (20, 15), (0, 15) puts the source end at (20, 30), the
      // middle of the node's bottom.
      graph.setSourcePoint(edge, new Point2D2(0, 15));
      IntMap fixed = Maps.createIntMap();
      // Side 2, bottom, fixed: the end the stage must restore.
      fixed.set(edge, FixableFlag.of((byte) 2, true));
      graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, fixed);
      IntMap locations = Maps.createIntMap();
      IntMap paths = Maps.createIntMap();
      locations.set(edge.target(), new Point2D2(100, 100));
      // An empty path makes the preset core route the edge straight from border to border.
      paths.set(edge, new PointList(new Point2D2[0]));
      graph.setDataProvider(PresetCoordinateStage.nodeLocationKey, locations);
      graph.setDataProvider(PresetCoordinateStage.edgePathKey, paths);
      stages[i].setDelegate(new PresetCoordinateStage());
      stages[i].doLayout(graph);

      // the core routed the edge straight from border to border; the fixed source end goes back
      // to the bottom of its node, the free target end stays where the core put it
      assertPoints(graph.getEdgePathWithEnds(edge), 20, 30, 105, 100);
    }
  }

  @Test
  void edgeAvoidanceMovesEndsAsProposedAndKeepsLabelsWhereTheyWere() {
    DefaultGraphLayout graph = chain(2);
    Edge edge = graph.firstEdge();
    graph.getEdgeLayout(edge).addCoordinates(70, 100);
    // centered on the second segment, from (70, 100) to (120, 15)
    BlockRecord label = addEdgeLabel(graph, edge, new Geometry(85, 62.5, 20, 10), (byte) 0);
    // The adjuster ignores the point and direction and proposes an offset of (0, -15), half the
    // node height up from the center.
    IntMap adjusters = Maps.createIntMap();
    adjusters.set(edge, (PortAdjuster) (node, x, y, directionX, directionY) -> new Point2D2(0, -node.getHeight() / 2));
    graph.setDataProvider(PortAdjuster.SOURCE_ADJUSTER_KEY, adjusters);
    // No core is given; the stage works on the path as it stands.
    new EdgeAvoidanceStage().doLayout(graph);

    // the source end moves to the top of the node; the old end stays on the path as a bend
    assertPoints(graph.getEdgePathWithEnds(edge), 20, 0, 20, 15, 70, 100, 120, 15);
    // Rebuilds the label box from its model parameter and the final path and node layouts, so the
    // check sees where the model now puts the label.
    Geometry box = label.getBox().createEdgeRoute(label.getGeometry().getSize(), graph.getEdgeLayout(edge),
      graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()), label.getModelParameter());
    // Still (95, 57.5), the middle of the segment from (70, 100) to (120, 15), although a bend was
    // added before it.
    assertPoint(new Point2D2(95, 57.5), box.getCenter());
  }

  @Test
  void edgeAvoidanceKeepsLabelsWhereTheCoreLeftThemWhenTheTargetEndMoves() {
    DefaultGraphLayout graph = chain(2);
    Edge edge = graph.firstEdge();
    graph.getEdgeLayout(edge).addCoordinates(70, 100);
    // on the second segment; the core then routes the edge straight, so the label sits on its middle
    BlockRecord label = addEdgeLabel(graph, edge, new Geometry(85, 62.5, 20, 10), (byte) 0);
    IntMap paths = Maps.createIntMap();
    // The core replaces the bend (70, 100) with a straight path from center to center.
    paths.set(edge, new PointList(new Point2D2[] {new Point2D2(20, 15), new Point2D2(120, 15)}));
    graph.setDataProvider(PresetCoordinateStage.edgePathKey, paths);
    IntMap adjusters = Maps.createIntMap();
    adjusters.set(edge, (PortAdjuster) (node, x, y, directionX, directionY) -> new Point2D2(0, -node.getHeight() / 2));
    graph.setDataProvider(PortAdjuster.TARGET_ADJUSTER_KEY, adjusters);
    // This constructor takes the core the stage runs before it moves the ends.
    new EdgeAvoidanceStage(new PresetCoordinateStage()).doLayout(graph);

    // the target end moves to the top of the node; the old end stays on the path as a bend
    assertPoints(graph.getEdgePathWithEnds(edge), 20, 15, 120, 15, 120, 0);
    Geometry box = label.getBox().createEdgeRoute(label.getGeometry().getSize(), graph.getEdgeLayout(edge),
      graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()), label.getModelParameter());
    // (70, 15) is the middle of the straight path from x 20 to 120 that the core left; the later
    // bend at (120, 15) does not shift the label.
    assertPoint(new Point2D2(70, 15), box.getCenter());
  }

  @Test
  void tinyNodesAreEnlargedForTheCoreAndShrinkAroundTheirNewCenters() {
    DefaultGraphLayout graph = chain(2);
    Node2 tiny = graph.firstNode();
    // Width 0 and height 4 fall short of the 10 x 10 minimum given to the stage below.
    graph.setSize(tiny, 0, 4);
    IntMap locations = Maps.createIntMap();
    locations.set(tiny, new Point2D2(100, 100));
    graph.setDataProvider(PresetCoordinateStage.nodeLocationKey, locations);
    // The preset core sees a 10 x 10 node and puts its upper left corner at (100, 100).
    new NodeSizeLayouter(new PresetCoordinateStage(), 10, 10).doLayout(graph);

    // placed as a 10 x 10 box at (100, 100), its center is (105, 105)
    assertEquals(new DoubleRect(105, 103, 0, 4), graph.getNodeRect(tiny));
    // Node 1 is larger than the minimum and keeps its box.
    assertEquals(new DoubleRect(100, 0, 40, 30), graph.getNodeRect(graph.lastNode()));
  }

  @Test
  void nodesTheCoreLeavesAloneKeepTheirBoxes() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    // Empty, too thin and large enough for the 20 x 20 minimum; the core moves none of them.
    Node2 empty = node(graph, 50, 50, 0, 0);
    Node2 thin = node(graph, 100, 0, 5, 50);
    Node2 large = node(graph, 200, 0, 40, 30);
    NodeSizeLayouter stage = new NodeSizeLayouter(moveAll(0, 0), 20, 20);
    // A second run shows that the boxes do not drift from the first.
    for (int run = 0; run < 2; run++) {
      stage.doLayout(graph);
      assertEquals(new DoubleRect(50, 50, 0, 0), graph.getNodeRect(empty));
      assertEquals(new DoubleRect(100, 0, 5, 50), graph.getNodeRect(thin));
      assertEquals(new DoubleRect(200, 0, 40, 30), graph.getNodeRect(large));
    }
  }

  @Test
  void bendConverterRoutesEdgesThroughTheBendNodesItsCoreMoved() {
    DefaultGraphLayout graph = chain(2);
    Edge edge = graph.firstEdge();
    // The bend that the converter turns into a node.
    graph.getEdgeLayout(edge).addCoordinates(70, 60);
    IntMap constraints = Maps.createIntMap();
    // Side 2, fixed, on both ends; the same map serves both keys.
    constraints.set(edge, FixableFlag.of((byte) 2, true));
    graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, constraints);
    graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, constraints);
    final List seen = new ArrayList();
    BendConverter converter = new BendConverter(new Keys() {
      public boolean canLayout(AbstractGraphLayout layout) {
        return true;
      }

      public void doLayout(AbstractGraphLayout layout) {
        for (EdgeCursor ec = layout.edges(); ec.ok(); ec.next()) {
          // The core records the source and target constraint of each edge it sees, in edge order.
          seen.add(FixableFlag.forSource(layout, ec.edge()));
          seen.add(FixableFlag.forTarget(layout, ec.edge()));
        }
        for (NodeCursor nc = layout.nodes(); nc.ok(); nc.next()) {
          // Moving every node by (10, 20) takes the bend node center from (70, 60) to (80, 80) and
          // the real centers to (30, 35) and (130, 35).
          layout.moveNode(nc.node(), 10, 20);
        }
      }
    });
    converter.doLayout(graph);

    // the core saw a bend node and two edges; only the ends at real nodes kept the constraints
    FixableFlag flag = FixableFlag.of((byte) 2, true);
    // The edge into the bend node keeps the source flag and has no target flag; the edge out of it
    // has no source flag and keeps the target flag. The list comparison relies on equal
    // FixableFlag values.
    assertEquals(Arrays.asList(flag, null, null, flag), seen);
    // The bend node and the split edges are gone afterwards, and the original edge is back in the
    // graph.
    assertEquals(2, graph.nodeCount());
    assertTrue(graph.contains(edge));
    // the path runs through the center of the bend node, once for each edge end there
    assertPoints(graph.getEdgePathWithEnds(edge), 30, 35, 80, 80, 80, 80, 80, 80, 130, 35);
  }

  @Test
  void partitionStageAndLayoutExecutorArrangePartitionsWithoutTheEdgesBetweenThem() {
    Layouter arranger = new Layouter();
    // The same mode 5 as in the component test, so partitions are arranged as components.
    arranger.setMode((byte) 5);
    PartitionStage withCore = new PartitionStage();
    withCore.setDelegate(arranger);
    PartitionStage withExecutor = new PartitionStage();
    // The second stage has no delegate; a LayoutExecutor as after stage gives the same result.
    withExecutor.setAfterStage(new LayoutExecutor());
    for (PartitionStage stage : new PartitionStage[] {withCore, withExecutor}) {
      DefaultGraphLayout graph = chain(6);
      Node2[] nodes = graph.getNodeArray();
      BoundedPartitionStrategy partitions = new BoundedPartitionStrategy();
      // At least two partitions out of the six chain nodes.
      partitions.setMinPartitions(2);
      stage.setPartitionFinder(partitions);
      stage.doLayout(graph);

      // the chain splits into nodes 0 to 2 and 3 to 5; without the edge between them the
      // arranger sees two components and puts the second, 240 wide, in a row below the first
      for (int i = 0; i < nodes.length; i++) {
        // The second row sits at y = 40, one node height 30 plus spacing 10; x repeats 0, 100,
        // 200.
        assertPoint(new Point2D2(100 * (i % 3), i < 3 ? 0 : 40), graph.getLocation(nodes[i]));
      }
      // All 5 chain edges exist afterwards, including the one between the partitions.
      assertEquals(5, graph.edgeCount());
    }
  }

  @Test
  void portSidesAreReadFromTheEndsOfThePaths() {
    DefaultGraphLayout graph = chain(2);
    Node2 below = graph.createNode();
    // The node below keeps its default size; only the directions of the edges matter.
    graph.setLocationXY(below, 0, 100);
    Edge right = graph.firstEdge();
    Edge down = graph.createEdge(graph.firstNode(), below);
    EdgeMap sources = Maps.createEdgeMap();
    EdgeMap targets = Maps.createEdgeMap();
    // The assigner fills both maps, one side per edge end.
    new PortSideAssigner().assignSides(graph, sources, targets);

    // 1 top, 2 bottom, 4 right, 8 left
    assertEquals(FixableFlag.of((byte) 4), sources.get(right));
    assertEquals(FixableFlag.of((byte) 8), targets.get(right));
    // The edge to the node below leaves through the bottom and enters through the top.
    assertEquals(FixableFlag.of((byte) 2), sources.get(down));
    assertEquals(FixableFlag.of((byte) 1), targets.get(down));
  }

  @Test
  void stagesRejectMissingDataAndSettingsOutOfRange() {
    DefaultGraphLayout graph = chain(2);
    Node2 first = graph.firstNode();
    // required providers and helpers are checked before anything changes
    assertThrows(IllegalStateException.class, () -> new PartitionStage().doLayout(graph));
    IntMap keys = Maps.createIntMap();
    // A node key provider without an edge key provider is not enough for the normalizer.
    graph.setDataProvider(GraphElementNormalizer.comparableNodeKey, keys);
    assertThrows(IllegalStateException.class, () -> new GraphElementNormalizer().doLayout(graph));
    // The failed runs left node order and edges untouched.
    assertEquals(first, graph.firstNode());
    assertEquals(1, graph.edgeCount());

    // Negative or zero settings are rejected at construction or in the setter.
    assertThrows(IllegalArgumentException.class, () -> new BendConverter(-1));
    assertThrows(IllegalArgumentException.class, () -> new OrthogonalLayout().setAspectRatio(0));
    assertThrows(IllegalArgumentException.class, () -> new BoundedPartitionStrategy().setMinPartitions(-1));
  }

  @Test
  void edgeLayouterMovesEdgeEndsToTheChosenPortCandidateAndReroutesWithItsDefaultRouter() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0, 30, 30);
    Node2 b = node(graph, 100, 0, 30, 30);
    Edge edge = graph.createEdge(a, b);
    PortCandidates candidates = new PortCandidates();
    // Port offsets are from the node center (15, 15) and carry a side: (0, -15) with side 1 top,
    // (-15, 0) with side 8 left.
    candidates.add(Port.of(0, -15, 1));
    candidates.add(Port.of(-15, 0, 8));
    IntMap candidateSets = graph.createNodeMap();
    candidateSets.set(a, candidates);
    graph.setDataProvider(PortCandidates.KEY, candidateSets);
    // the source constraint asks for the left side, which rules out the top candidate
    EdgeMap sourceSides = graph.createEdgeMap();
    // Side 8, left, on the source rules out the top candidate.
    sourceSides.set(edge, FixableFlag.of((byte) 8));
    graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, sourceSides);
    new EdgeLayouter().doLayout(graph);
    // Center (15, 15) plus (-15, 0) gives (0, 15); the target has no candidates and ends at its
    // center (115, 15).
    assertPoint(0, 15, graph.getAbsoluteSourcePoint(edge));
    assertPoint(115, 15, graph.getAbsoluteTargetPoint(edge));

    // Rerouting: the end near the node is routed anew to the top port, and the helper graph and
    // its constraints are gone afterwards.
    graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    // b moves to x 200, center (215, 15), and only the top candidate is left for a.
    graph.moveNode(b, 100, 0);
    candidates = new PortCandidates();
    candidates.add(Port.of(0, -15, 1));
    candidateSets.set(a, candidates);
    EdgeLayouter rerouting = new EdgeLayouter();
    // With changed set, the layouter routes the edge anew to the remaining candidate.
    rerouting.setChanged(true);
    rerouting.doLayout(graph);
    PointList path = graph.getEdgePathWithEnds(edge);
    // Center (15, 15) plus (0, -15).
    assertPoint(15, 0, path.first());
    assertPoint(215, 15, path.last());
    assertOrthogonal(path, EPS);
    // The first segment rises, leaving through the top side of the port.
    assertTrue(path.get(0).getEnd().y < path.first().y, "leaves a upwards: " + path);
    assertEquals(2, graph.nodeCount());
    assertEquals(1, graph.edgeCount());
    // The provider removed before this run is not left behind by it.
    assertNull(graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY));
  }

  @Test
  void edgesWithOnePortIdLeaveTheirNodeAtOnePortWhenOnlyTheFirstHasASideConstraint() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0, 40, 30);
    Edge right = graph.createEdge(a, node(graph, 100, 0, 40, 30));
    Edge down = graph.createEdge(a, node(graph, 100, 100, 40, 30));
    // (20, 0) from center (20, 15) is (40, 15), the middle of the right side, matching side 4.
    graph.setSourcePoint(right, new Point2D2(20, 0));
    EdgeMap sides = graph.createEdgeMap();
    sides.set(right, FixableFlag.of((byte) 4));
    graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, sides);
    EdgeMap ids = graph.createEdgeMap();
    // Both edges share the source port id, but only right has a side constraint.
    ids.set(right, "east");
    ids.set(down, "east");
    graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_ID_KEY, ids);
    new EdgeLayouter().doLayout(graph);
    assertPoint(40, 15, graph.getAbsoluteSourcePoint(right));
    // down takes the same point (40, 15) as right.
    assertPoint(40, 15, graph.getAbsoluteSourcePoint(down));
  }

  @Test
  void labelPlacementLayouterPutsLabelsBesideTheirEdgeAndOffTheNodes() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0, 30, 30);
    Node2 b = node(graph, 100, 0, 30, 30);
    // a node right above the middle of the edge, where the label would go first
    node(graph, 60, 0, 10, 8);
    Edge edge = graph.createEdge(a, b);
    LabelLayoutAdder labels = (LabelLayoutAdder) graph.getLayoutCache();
    // Center (65, 15), right on the edge path y = 15 between the nodes and below the small node.
    Geometry box = new Geometry(55, 20, 20, 10);
    // The label is both attached to the edge and listed in the label provider below.
    labels.addEdgeLabelLayout(edge, labels.createBlockWith(edge, box, new BlockFactory((byte) 0), null));
    // placement 0x0C: places left and right of the edge
    EdgeRoute[] routes = {new EdgeRoute(box, BlockListener.of((byte) 0x0C))};
    EdgeMap labelData = graph.createEdgeMap();
    labelData.set(edge, routes);
    graph.setDataProvider(Keys.edgeLabelKey, labelData);
    new LabelPlacementLayouter().doLayout(graph);
    // The layouter writes its result into the route's geometry.
    DoubleRect placed = routes[0].getGeometry().getBoundingBox();
    for (NodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      assertFalse(placed.intersects(graph.getNodeRect(nc.node())), placed + " overlaps a node");
    }
    // below the path y = 15, 2 away from it, around the middle of the edge
    assertEquals(new DoubleRect(55, 17, 20, 10), placed);
  }

  /**
   * Adds a label with the box and preferred placement both to the edge and to the label data.
   */
  private static EdgeRoute addPlacedLabel(DefaultGraphLayout graph, EdgeMap labelData, Edge edge, Geometry box,
      int placement) {
    LabelLayoutAdder labels = (LabelLayoutAdder) graph.getLayoutCache();
    labels.addEdgeLabelLayout(edge, labels.createBlockWith(edge, box, new BlockFactory((byte) 0), null));
    EdgeRoute[] old = (EdgeRoute[]) labelData.get(edge);
    // Appending keeps earlier labels of the edge, so routes for an edge are indexed in the order
    // they were added.
    EdgeRoute[] routes = old == null ? new EdgeRoute[1] : Arrays.copyOf(old, old.length + 1);
    routes[routes.length - 1] = new EdgeRoute(box, BlockListener.of((byte) placement));
    labelData.set(edge, routes);
    return routes[routes.length - 1];
  }

  @Test
  void labelPlacementLayouterKeepsFixedLabelsAndPlacesTheOthersOffThemOnTheSidesTheyAllow() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Edge upper = graph.createEdge(node(graph, 0, 0, 30, 30), node(graph, 100, 0, 30, 30));
    Edge lower = graph.createEdge(node(graph, 0, 100, 30, 30), node(graph, 100, 100, 30, 30));
    EdgeMap labelData = graph.createEdgeMap();
    graph.setDataProvider(Keys.edgeLabelKey, labelData);
    // r1 may go on either side, r3 is fixed left of (above) the upper edge, r2 may go right only
    EdgeRoute r1 = addPlacedLabel(graph, labelData, upper, new Geometry(55, 20, 20, 10), 0x0C);
    EdgeRoute r3 = addPlacedLabel(graph, labelData, upper, new Geometry(55, 13, 20, 10), 0x10);
    EdgeRoute r2 = addPlacedLabel(graph, labelData, lower, new Geometry(55, 120, 20, 10), 0x08);
    new LabelPlacementLayouter().doLayout(graph);

    // The fixed label keeps its box: Geometry (55, 13, 20, 10) spans y 3 to 13, 2 above the path y
    // = 15.
    assertEquals(new DoubleRect(55, 3, 20, 10), r3.getGeometry().getBoundingBox());
    // left of the upper edge is taken by r3, so r1 goes right of it (below)
    assertEquals(new DoubleRect(55, 17, 20, 10), r1.getGeometry().getBoundingBox());
    // The lower edge runs at y = 115; right of it means below, 2 away at y 117.
    assertEquals(new DoubleRect(55, 117, 20, 10), r2.getGeometry().getBoundingBox());
  }

  @Test
  void portLabelPlacerRoutesCrossPartitionEdgesWithItsDefaultRouter() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0, 30, 30);
    Node2 b = node(graph, 0, 100, 30, 30);
    Node2 c = node(graph, 200, 0, 30, 30);
    Node2 d = node(graph, 200, 100, 30, 30);
    graph.createEdge(a, b);
    graph.createEdge(c, d);
    // the straight and L-shaped routes of this edge would cross b or c
    Edge cross = graph.createEdge(a, d);
    PartitionStage stage = new PartitionStage();
    // Partitions by x: a and b left of 100 go to 0, c and d to 1, so only cross joins the two.
    stage.setPartitionFinder((layout, partitions) -> {
      for (NodeCursor nc = layout.getNodeCursor(); nc.ok(); nc.next()) {
        partitions.setInt(nc.node(), layout.getX(nc.node()) < 100 ? 0 : 1);
      }
    });
    PortLabelPlacer router = new PortLabelPlacer();
    router.setSpacingRatio(0.125);
    // The placer runs as the final stage, after the partitions are laid out, and routes the edges.
    stage.setFinalStage(router);
    stage.doLayout(graph);
    // No helper nodes remain after the stage.
    assertEquals(4, graph.nodeCount());
    for (EdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      PointList path = graph.getEdgePathWithEnds(edge);
      assertOrthogonal(path, EPS);
      assertEndsOnBorder(graph, edge, EPS);
    }
    PointList path = graph.getEdgePathWithEnds(cross);
    for (int i = 0; i < path.size(); i++) {
      Point2D2 p = path.get(i).getStart();
      Point2D2 q = path.get(i).getEnd();
      // Each segment as a box; a vertical or horizontal segment gives width or height 0.
      DoubleRect segment = new DoubleRect(Math.min(p.x, q.x), Math.min(p.y, q.y), Math.abs(q.x - p.x), Math.abs(q.y - p.y));
      // b spans 0 to 30 by 100 to 130 and c spans 200 to 230 by 0 to 30.
      assertFalse(segment.intersects(graph.getNodeRect(b)) || segment.intersects(graph.getNodeRect(c)), "crosses a node: " + path);
    }
  }
}
