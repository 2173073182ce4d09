package app.layout3;

import static app.layout.Drawings.assertEndsOnBorder;
import static app.layout.Drawings.assertNoOverlap;
import static app.layout.Drawings.assertOrthogonal;
import static app.layout.Drawings.crosses;
import static app.layout.Drawings.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.BlockFactory;
import app.layout.BlockRecord;
import app.layout.DefaultGraphLayout;
import app.layout.EdgeLabel;
import app.layout.EdgeRoute;
import app.layout.FixableFlag;
import app.layout.ItemResolver;
import app.layout.LabelLayoutKeys;
import app.layout.PortConstraintKeys;
import app.util.DataProviders;
import app.util.Maps;
import layout.group.GroupingDataKeys;

class Layout3Test {
  private static final double EPS = 1e-6;

  /**
   * Each path starts on its source box and ends on its target box, runs in horizontal and
   * vertical segments, downward where asked, and passes through no node box.
   */
  private static void assertRouted(DefaultGraphLayout graph, boolean downward) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      Point2D2[] path = graph.getEdgePathWithEnds(edge).toArray();
      String text = graph.getEdgePathWithEnds(edge).toString();
      assertEndsOnBorder(graph, edge, EPS);
      assertOrthogonal(graph.getEdgePathWithEnds(edge), EPS);
      for (int i = 1; i < path.length; i++) {
        Point2D2 p = path[i - 1];
        Point2D2 q = path[i];
        assertTrue(!downward || q.y >= p.y - EPS, text);
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
          assertFalse(crosses(p, q, graph.getNodeRect(nc.node()), EPS), text + " crosses " + graph.getNodeRect(nc.node()));
        }
      }
    }
  }

  /**
   * Nodes 40 x 30 at x = 100 * i, joined by the edges of a bridge: s-a, s-b, a-b, a-t and b-t.
   */
  private static DefaultGraphLayout bridge() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] nodes = new Node2[4];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = node(graph, 100 * i, 0);
    }
    graph.createEdge(nodes[0], nodes[1]);
    graph.createEdge(nodes[0], nodes[2]);
    graph.createEdge(nodes[1], nodes[2]);
    graph.createEdge(nodes[1], nodes[3]);
    graph.createEdge(nodes[2], nodes[3]);
    return graph;
  }

  /**
   * Gives the edge one label whose model offers places on and beside its path.
   */
  private static BlockRecord addLabel(DefaultGraphLayout graph, Edge edge, Geometry box) {
    EdgeLabel label = new EdgeLabel();
    label.setBox(new BlockFactory((byte) 1));
    label.setGeometry(box);
    graph.edgeBlocks.put(edge, new BlockRecord[] {label});
    graph.edgeLabelLayouts.put(label, edge);
    return label;
  }

  private static DoubleRect grown(DoubleRect box, double margin) {
    return new DoubleRect(box.x - margin, box.y - margin, box.width + 2 * margin, box.height + 2 * margin);
  }

  @Test
  void seriesPartsLieOneBelowTheOtherAndParallelPartsSideBySide() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 s = node(graph, 0, 0);
    Node2 a = node(graph, 0, 0, 60, 20);
    Node2 b = node(graph, 0, 0, 30, 40);
    Node2 m = node(graph, 0, 0);
    Node2 t = node(graph, 0, 0, 50, 30);
    graph.createEdge(s, a);
    graph.createEdge(s, b);
    graph.createEdge(a, m);
    graph.createEdge(b, m);
    graph.createEdge(m, t);
    graph.createEdge(s, t);

    new SeriesParallelLayouter().doLayout(graph);

    DoubleRect boxS = graph.getNodeRect(s);
    DoubleRect boxA = graph.getNodeRect(a);
    DoubleRect boxB = graph.getNodeRect(b);
    DoubleRect boxM = graph.getNodeRect(m);
    DoubleRect boxT = graph.getNodeRect(t);
    // in series: s above a and b, which lie above m, which lies above t
    assertTrue(boxS.getMaxY() < boxA.y && boxS.getMaxY() < boxB.y);
    assertTrue(boxA.getMaxY() < boxM.y && boxB.getMaxY() < boxM.y);
    assertTrue(boxM.getMaxY() < boxT.y);
    // in parallel: a and b side by side with their tops aligned
    assertEquals(boxA.y, boxB.y, EPS);
    assertTrue(boxA.getMaxX() < boxB.x || boxB.getMaxX() < boxA.x);
    assertNoOverlap(graph);
    assertRouted(graph, true);
  }

  @Test
  void aGraphThatIsNotSeriesParallelIsReducedLaidOutAndItsOtherEdgesRoutedAround() {
    DefaultGraphLayout graph = bridge();
    Node2[] nodes = graph.getNodeArray();
    // an edge back from t to s closes a cycle
    graph.createEdge(nodes[3], nodes[0]);
    Edge[] edges = graph.getEdgeArray();
    Node2[] sources = new Node2[edges.length];
    Node2[] targets = new Node2[edges.length];
    for (int i = 0; i < edges.length; i++) {
      sources[i] = edges[i].source();
      targets[i] = edges[i].target();
    }

    new SeriesParallelLayouter().doLayout(graph);

    // the nodes and edges of the graph are all there, each edge between its own nodes
    assertEquals(4, graph.getNodeCount());
    assertEquals(edges.length, graph.getEdgeCount());
    for (int i = 0; i < edges.length; i++) {
      assertTrue(graph.contains(edges[i]));
      assertSame(sources[i], edges[i].source());
      assertSame(targets[i], edges[i].target());
    }
    // the series-parallel part runs from s down over a and b to t
    for (int i = 1; i < nodes.length; i++) {
      assertTrue(graph.getNodeRect(nodes[i - 1]).getMaxY() < graph.getNodeRect(nodes[i]).y);
    }
    assertNoOverlap(graph);
    assertRouted(graph, false);
  }

  @Test
  void withBalancedSetTheLabelsOfTheEdgesRoutedAfterTheReductionArePlacedBesideThem() {
    DefaultGraphLayout graph = bridge();
    List labels = new ArrayList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      labels.add(addLabel(graph, ec.edge(), new Geometry(1000, 1010, 20, 10)));
    }
    Node2[] nodes = graph.getNodeArray();
    Edge routed = nodes[1].getEdgeTo(nodes[3]);
    SeriesParallelLayouter layouter = new SeriesParallelLayouter();
    layouter.setBalanced(true);

    layouter.doLayout(graph);

    // a-t is left out of the series-parallel part and routed after it; its label lies next to its
    // path and clear of the nodes, while the labels of the other edges stay where they were
    DoubleRect box = graph.getIncidentEdges(routed)[0].getGeometry().getBoundingBox();
    Point2D2[] path = graph.getEdgePathWithEnds(routed).toArray();
    boolean near = false;
    for (int i = 1; i < path.length; i++) {
      near |= crosses(path[i - 1], path[i], grown(box, 5), EPS);
      assertFalse(crosses(path[i - 1], path[i], box, EPS));
    }
    assertTrue(near, box + " is not next to " + graph.getEdgePathWithEnds(routed));
    for (int i = 0; i < nodes.length; i++) {
      assertFalse(DoubleRect.intersects(box, graph.getNodeRect(nodes[i])));
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge() != routed) {
        assertEquals(new DoubleRect(1000, 1000, 20, 10), graph.getIncidentEdges(ec.edge())[0].getGeometry().getBoundingBox());
      }
    }
  }

  @Test
  void withBalancedSetTheLabelsOfAReversedEdgeAndOfAnEdgeRoutedAfterTheReductionArePlacedBesideThem() {
    DefaultGraphLayout graph = bridge();
    Node2[] nodes = graph.getNodeArray();
    Edge back = graph.createEdge(nodes[3], nodes[0]);
    EdgeMap labels = labelEach(graph, 20);
    SeriesParallelLayouter layouter = new SeriesParallelLayouter();
    layouter.setBalanced(true);

    layouter.doLayout(graph);

    // t-s is reversed for the layout and a-t routed after it; their labels lie next to their paths,
    // clear of the nodes and of the other labels
    assertLabelsBeside(graph, labels, back);
    assertLabelsBeside(graph, labels, nodes[1].getEdgeTo(nodes[3]));
  }

  @Test
  void withBalancedSetTheLabelsOfOneEdgeRoutedAfterTheReductionLieApartBesideIt() {
    SeriesParallelLayouter layouter = new SeriesParallelLayouter();
    layouter.setBalanced(true);
    // with the back edge t-s the core routes a-t, with the back edge t-a it routes a-t and t-a
    for (int end = 0; end < 2; end++) {
      DefaultGraphLayout graph = bridge();
      Node2[] nodes = graph.getNodeArray();
      Edge back = graph.createEdge(nodes[3], nodes[end]);
      EdgeMap labels = labelEach(graph, 20, 25);

      layouter.doLayout(graph);

      assertLabelsBeside(graph, labels, nodes[1].getEdgeTo(nodes[3]));
      assertLabelsBeside(graph, labels, back);
    }
    // a loop at a, routed by the core along its node, keeps its labels apart as well
    DefaultGraphLayout graph = bridge();
    Node2[] nodes = graph.getNodeArray();
    graph.createEdge(nodes[3], nodes[0]);
    Edge loop = graph.createEdge(nodes[1], nodes[1]);
    EdgeMap labels = labelEach(graph, 20, 25);

    layouter.doLayout(graph);

    assertLabelsBeside(graph, labels, loop);
  }

  @Test
  void withBalancedSetTheLabelOfAnEdgeRoutedAfterTheReductionKeepsOffTheLabelsPlacedBefore() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] nodes = new Node2[6];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = node(graph, 100 * i, 0);
    }
    int[][] ends = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {1, 4}, {4, 5}, {3, 5}, {2, 4}, {5, 0}};
    for (int i = 0; i < ends.length; i++) {
      graph.createEdge(nodes[ends[i][0]], nodes[ends[i][1]]);
    }
    EdgeMap labels = labelEach(graph, 20);
    SeriesParallelLayouter layouter = new SeriesParallelLayouter();
    layouter.setBalanced(true);

    layouter.doLayout(graph);

    // 1-4 is routed after the labels of the reduced graph are placed
    assertLabelsBeside(graph, labels, nodes[1].getEdgeTo(nodes[4]));
  }

  /**
   * Gives each edge labels 10 high of the given widths under the edge label key, all at the same
   * place far off.
   */
  private static EdgeMap labelEach(DefaultGraphLayout graph, double... widths) {
    EdgeMap labels = Maps.createEdgeMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeRoute[] row = new EdgeRoute[widths.length];
      for (int i = 0; i < widths.length; i++) {
        row[i] = new EdgeRoute(new Geometry(1000, 1010, widths[i], 10));
      }
      labels.set(ec.edge(), row);
    }
    graph.setDataProvider(LabelLayoutKeys.edgeLabelKey, labels);
    return labels;
  }

  /**
   * Each label of the edge lies next to the edge's path, on no node and on no other label.
   */
  private static void assertLabelsBeside(DefaultGraphLayout graph, EdgeMap labels, Edge edge) {
    EdgeRoute[] row = (EdgeRoute[]) labels.get(edge);
    Point2D2[] path = graph.getEdgePathWithEnds(edge).toArray();
    for (int k = 0; k < row.length; k++) {
      DoubleRect box = row[k].getGeometry().getBoundingBox();
      boolean near = false;
      for (int i = 1; i < path.length; i++) {
        near |= crosses(path[i - 1], path[i], grown(box, 5), EPS);
      }
      assertTrue(near, box + " is not next to " + graph.getEdgePathWithEnds(edge));
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        assertFalse(DoubleRect.intersects(box, graph.getNodeRect(nc.node())), box + " lies on " + graph.getNodeRect(nc.node()));
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        EdgeRoute[] others = (EdgeRoute[]) labels.get(ec.edge());
        for (int i = 0; i < others.length; i++) {
          DoubleRect other = others[i].getGeometry().getBoundingBox();
          assertTrue(others[i] == row[k] || !DoubleRect.intersects(box, other), box + " overlaps " + other);
        }
      }
    }
  }

  /**
   * Edges from a node 100 x 30 to one below it, their sources at the given points.
   */
  private static Edge[] edgesFrom(DefaultGraphLayout graph, double[][] points) {
    Node2 s = node(graph, 0, 0, 100, 30);
    Node2 t = node(graph, 0, 0, 100, 30);
    graph.setLocationXY(t, 0, 100);
    Edge[] edges = new Edge[points.length];
    for (int i = 0; i < edges.length; i++) {
      edges[i] = graph.createEdge(s, t);
      graph.setAbsoluteSourcePoint(edges[i], new Point2D2(points[i][0], points[i][1]));
    }
    return edges;
  }

  @Test
  void edgesAreOrderedByTheirSourcePointsAndTheSidesOfStrongSourceFlags() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Edge[] edges = edgesFrom(graph, new double[][] {{10, 30}, {30, 30}, {50, 30}, {70, 30}, {50, 0}});
    // strong on the right side (4) sorts after, strong on the left side (8) before; a weak flag
    // and no flag sort by x, and equal x on the left side by y
    EdgeMap flags = Maps.createEdgeMap();
    flags.set(edges[0], FixableFlag.of((byte) 4, true));
    flags.set(edges[2], FixableFlag.of((byte) 8, true));
    flags.set(edges[3], FixableFlag.of((byte) 8, false));
    flags.set(edges[4], FixableFlag.of((byte) 8, true));
    graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, flags);

    List order = new ArrayList(Arrays.asList(edges));
    Collections.sort(order, new EdgeRouteComparator());

    assertEquals(Arrays.asList(edges[4], edges[2], edges[1], edges[3], edges[0]), order);
  }

  @Test
  void edgesWithoutStrongSourceFlagsAreOrderedByTheXOfTheirSourcePoints() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Edge[] edges = edgesFrom(graph, new double[][] {{60, 30}, {20, 30}, {40, 30}, {10, 30}, {80, 30}, {50, 30}, {70, 30}});

    List order = new ArrayList(Arrays.asList(edges));
    Collections.sort(order, new EdgeRouteComparator());
    assertEquals(Arrays.asList(edges[3], edges[1], edges[2], edges[5], edges[0], edges[6], edges[4]), order);

    // strong on the left side (8) first, strong on the right side (4) last, weak flags by x
    EdgeMap flags = Maps.createEdgeMap();
    flags.set(edges[4], FixableFlag.of((byte) 8, true));
    flags.set(edges[3], FixableFlag.of((byte) 4, true));
    flags.set(edges[5], FixableFlag.of((byte) 8, false));
    flags.set(edges[1], FixableFlag.of((byte) 4, false));
    graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, flags);
    order = new ArrayList(Arrays.asList(edges));
    Collections.sort(order, new EdgeRouteComparator());
    assertEquals(Arrays.asList(edges[4], edges[1], edges[2], edges[5], edges[0], edges[6], edges[3]), order);
  }

  @Test
  void partitionBoundsHoldTheMembersAndTheEdgeLabelsTurnedToTheOrientation() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 group = node(graph, 0, 0, 10, 10);
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 0, 0);
    Node2 outside = node(graph, 0, 0);
    graph.setLocationXY(b, 0, 100);
    graph.setLocationXY(outside, 500, 0);
    Edge edge = graph.createEdge(a, b);
    IntMap ids = Maps.createNodeMap();
    IntMap parents = Maps.createNodeMap();
    IntMap groups = Maps.createNodeMap();
    Node2[] nodes = {group, a, b, outside};
    for (int i = 0; i < nodes.length; i++) {
      ids.set(nodes[i], "n" + i);
    }
    parents.set(a, "n0");
    parents.set(b, "n0");
    groups.setBool(group, true);
    graph.setDataProvider(GroupingDataKeys.NODE_ID_KEY, ids);
    graph.setDataProvider(GroupingDataKeys.PARENT_ID_KEY, parents);
    graph.setDataProvider(GroupingDataKeys.GROUP_KEY, groups);
    // the label box covers x 60 to 80 and y 60 to 70
    EdgeMap labels = Maps.createEdgeMap();
    labels.set(edge, new EdgeRoute[] {new EdgeRoute(new Geometry(60, 70, 20, 10))});
    graph.setDataProvider(LabelLayoutKeys.edgeLabelKey, labels);
    BuildSettings settings = new BuildSettings();
    settings.setBalanced(true);
    SeriesParallelContext context = new SeriesParallelContext(graph, settings);
    PartitionBoundsCalculator calculator = new PartitionBoundsCalculator(new PartitionLayout(graph), context,
        new HashSet(Collections.singleton(group)));
    NodeCollection children = new NodeCollection(new Node2[] {a, b});

    // a, b and the label, grown by the insets of 5
    Rectangle2D box = calculator.calculateBounds(graph, group, children);
    assertEquals(new Rectangle2D.Double(-5, -5, 90, 140), box);

    // turned once, the label's center (70, 65) goes to (-65, 70) and its half sizes swap
    graph.setDataProvider("PARTITION_ORIENTATION_DPKEY", DataProviders.constant(new ItemResolver((byte) 1)));
    box = calculator.calculateBounds(graph, group, children);
    assertEquals(new Rectangle2D.Double(-75, -5, 120, 140), box);
    context.dispose();
  }

  @Test
  void parallelPartsKeepTheOrderTheirEdgesHaveInTheGivenDrawing() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 s = node(graph, 0, 0);
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 0, 0);
    Node2 t = node(graph, 0, 0);
    graph.setLocationXY(s, 100, 0);
    graph.setLocationXY(a, 200, 100);
    graph.setLocationXY(b, 0, 100);
    graph.setLocationXY(t, 100, 200);
    graph.createEdge(s, a);
    graph.createEdge(s, b);
    graph.createEdge(a, t);
    graph.createEdge(b, t);
    // the direct edge passes the height of a and b (115) at x 120, between b and a
    Edge direct = graph.createEdge(s, t);
    graph.getEdgeLayout(direct).addCoordinates(60, 65);
    graph.getEdgeLayout(direct).addCoordinates(180, 165);

    new SeriesParallelLayouter().doLayout(graph);

    DoubleRect boxA = graph.getNodeRect(a);
    DoubleRect boxB = graph.getNodeRect(b);
    assertTrue(boxB.getMaxX() < boxA.x);
    boolean between = false;
    Point2D2[] path = graph.getEdgePathWithEnds(direct).toArray();
    for (int i = 1; i < path.length; i++) {
      between |= path[i].x == path[i - 1].x && path[i].x > boxB.getMaxX() && path[i].x < boxA.x
          && Math.min(path[i].y, path[i - 1].y) <= boxA.y && Math.max(path[i].y, path[i - 1].y) >= boxA.getMaxY();
    }
    assertTrue(between, graph.getEdgePathWithEnds(direct).toString());
  }

  @Test
  void decompositionJoinsSeriesAndParallelPartsAndRejectsOtherGraphs() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 s = node(graph, 0, 0);
    Node2 a = node(graph, 0, 0);
    Node2 t = node(graph, 0, 0);
    graph.createEdge(s, t);
    graph.createEdge(s, a);
    graph.createEdge(a, t);
    graph.createEdge(s, t);
    // the three ways from s to t are the children of one parallel node
    app.graph.Graph tree = StepRunner.decompose(graph);
    Node2 root = null;
    for (NodeCursor nc = tree.nodes(); nc.ok(); nc.next()) {
      if (nc.node().inDegree() == 0) {
        assertEquals(null, root);
        root = nc.node();
      }
    }
    DecompositionEntry entry = (DecompositionEntry) tree.getDataProvider(StepRunner.DECOMPOSITION_KEY).get(root);
    assertEquals(DecompositionEntry.TYPE_PARALLEL, entry.getType());
    assertSame(s, entry.getSource());
    assertSame(t, entry.getTarget());
    assertEquals(3, root.outDegree());

    // a second source, a cycle and a bridge are not series-parallel
    Node2 other = node(graph, 0, 0);
    Edge extra = graph.createEdge(other, a);
    assertEquals(null, StepRunner.decompose(graph));
    graph.removeEdge(extra);
    graph.removeNode(other);
    Edge back = graph.createEdge(a, s);
    assertEquals(null, StepRunner.decompose(graph));
    graph.removeEdge(back);
    assertTrue(StepRunner.decompose(graph) != null);
    // self-loops are left out, also where they are the only in-edge or out-edge
    graph.createEdge(s, s);
    graph.createEdge(t, t);
    assertTrue(StepRunner.decompose(graph) != null);
    DecompositionPlacer placer = new DecompositionPlacer(new BuildSettings(), new LabelLayoutStage(), null);
    DefaultGraphLayout bridge = bridge();
    assertFalse(placer.canLayout(bridge));
    org.junit.jupiter.api.Assertions.assertThrows(IllegalArgumentException.class, () -> placer.doLayout(bridge));
  }

  @Test
  void withBalancedSetTheLayoutPlacesEdgeLabelsAtTheEndTheyPreferAndKeepsTheNodesClear() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 s = node(graph, 0, 0);
    Node2 t = node(graph, 0, 0);
    Edge edge = graph.createEdge(s, t);
    // one label anywhere, which goes to the source end, and one toward the target
    EdgeRoute atSource = new EdgeRoute(new Geometry(500, 510, 30, 10));
    EdgeRoute atTarget = new EdgeRoute(new Geometry(500, 510, 20, 16), app.layout.BlockListener.of((byte) 2));
    EdgeMap labels = Maps.createEdgeMap();
    labels.set(edge, new EdgeRoute[] {atSource, atTarget});
    graph.setDataProvider(LabelLayoutKeys.edgeLabelKey, labels);
    SeriesParallelLayouter layouter = new SeriesParallelLayouter();
    layouter.setBalanced(true);

    layouter.doLayout(graph);

    DoubleRect boxS = graph.getNodeRect(s);
    DoubleRect boxT = graph.getNodeRect(t);
    DoubleRect first = atSource.getGeometry().getBoundingBox();
    DoubleRect second = atTarget.getGeometry().getBoundingBox();
    Point2D2 sourcePort = graph.getAbsoluteSourcePoint(edge);
    Point2D2 targetPort = graph.getAbsoluteTargetPoint(edge);
    assertEquals(sourcePort.x, first.getCenter().x, EPS);
    assertEquals(targetPort.x, second.getCenter().x, EPS);
    assertTrue(first.y > boxS.getMaxY() && first.getMaxY() < second.y && second.getMaxY() < boxT.y,
        boxS + " " + first + " " + second + " " + boxT);
  }

  @Test
  void severalSourcesAndSinksAreJoinedForTheLayoutAndSelfLoopsAreRoutedAfterIt() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] nodes = new Node2[6];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = node(graph, 100 * i, 0);
    }
    // two sources (0 and 5), three sinks (2, 3 and 4) and a loop at 1
    graph.createEdge(nodes[0], nodes[1]);
    graph.createEdge(nodes[0], nodes[2]);
    graph.createEdge(nodes[1], nodes[3]);
    graph.createEdge(nodes[1], nodes[4]);
    graph.createEdge(nodes[5], nodes[2]);
    Edge loop = graph.createEdge(nodes[1], nodes[1]);

    new SeriesParallelLayouter().doLayout(graph);

    assertEquals(6, graph.getNodeCount());
    assertEquals(6, graph.getEdgeCount());
    assertTrue(graph.getNodeRect(nodes[0]).getMaxY() < graph.getNodeRect(nodes[1]).y);
    assertTrue(graph.getNodeRect(nodes[1]).getMaxY() < graph.getNodeRect(nodes[3]).y);
    assertTrue(graph.getEdgeLayout(loop).getBendCount() > 0);
    assertNoOverlap(graph);
    assertRouted(graph, false);
  }

  @Test
  void aNodeWhoseOnlyInEdgeOrOutEdgeIsASelfLoopIsASourceOrASink() {
    // q has no out-edge but its loop
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 p = node(graph, 0, 0);
    Node2 q = node(graph, 100, 0);
    Node2 r = node(graph, 200, 0);
    Node2 u = node(graph, 300, 0);
    graph.createEdge(p, q);
    graph.createEdge(p, r);
    graph.createEdge(u, r);
    Edge loop = graph.createEdge(q, q);

    new SeriesParallelLayouter().doLayout(graph);

    assertTrue(graph.getNodeRect(p).getMaxY() < graph.getNodeRect(q).y);
    assertTrue(graph.getNodeRect(u).getMaxY() < graph.getNodeRect(r).y);
    assertTrue(graph.getEdgeLayout(loop).getBendCount() > 0);
    assertNoOverlap(graph);
    assertRouted(graph, false);

    // the only source, the only sink and the node between them have loops
    graph = new DefaultGraphLayout();
    Node2 s = node(graph, 0, 0);
    Node2 a = node(graph, 100, 0);
    Node2 t = node(graph, 200, 0);
    graph.createEdge(s, a);
    graph.createEdge(a, t);
    graph.createEdge(s, t);
    Edge[] loops = {graph.createEdge(s, s), graph.createEdge(a, a), graph.createEdge(t, t)};

    new SeriesParallelLayouter().doLayout(graph);

    assertTrue(graph.getNodeRect(s).getMaxY() < graph.getNodeRect(a).y);
    assertTrue(graph.getNodeRect(a).getMaxY() < graph.getNodeRect(t).y);
    for (int i = 0; i < loops.length; i++) {
      assertTrue(graph.getEdgeLayout(loops[i]).getBendCount() > 0);
    }
    assertNoOverlap(graph);
    assertRouted(graph, false);

    // a node alone, whose only edge is its loop
    graph = new DefaultGraphLayout();
    Edge alone = graph.createEdge(s = node(graph, 0, 0), s);

    new SeriesParallelLayouter().doLayout(graph);

    assertTrue(graph.getEdgeLayout(alone).getBendCount() > 0);
    assertRouted(graph, false);
  }
}
