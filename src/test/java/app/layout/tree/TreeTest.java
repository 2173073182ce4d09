package app.layout.tree;

import static app.layout.Drawings.assertEndsOnBorder;
import static app.layout.Drawings.assertOrthogonal;
import static app.layout.Drawings.assertPoint;
import static app.layout.Drawings.crosses;
import static app.layout.Drawings.node;
import static app.layout.Drawings.onBorder;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.DefaultGraphLayout;
import app.layout.FixableFlag;
import app.layout.PortConstraintKeys;
import app.layout2.ClusterLayout;
import app.util.Maps;

class TreeTest {
  private static final double EPS = 1e-9;

  /**
   * The root and its children.
   */
  private static Node2[] star(DefaultGraphLayout graph, int children) {
    Node2[] nodes = new Node2[children + 1];
    nodes[0] = node(graph);
    for (int i = 1; i <= children; i++) {
      nodes[i] = node(graph);
      graph.createEdge(nodes[0], nodes[i]);
    }
    return nodes;
  }

  private static DoubleRect box(DefaultGraphLayout graph, Node2 node) {
    return graph.getNodeRect(node);
  }

  private static void assertApart(DoubleRect a, DoubleRect b) {
    assertTrue(a.getMaxX() <= b.x || b.getMaxX() <= a.x || a.getMaxY() <= b.y || b.getMaxY() <= a.y, a + " overlaps " + b);
  }

  private static void assertNoOverlap(DefaultGraphLayout graph) {
    Node2[] nodes = graph.getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      for (int j = i + 1; j < nodes.length; j++) {
        assertApart(box(graph, nodes[i]), box(graph, nodes[j]));
      }
    }
  }

  /**
   * The point lies on the border of the node's box.
   */
  private static void assertOnBorder(DefaultGraphLayout graph, Node2 node, Point2D2 p) {
    assertTrue(onBorder(box(graph, node), p, EPS), p + " not on the border of " + box(graph, node));
  }

  private static Consumer placers(DefaultGraphLayout graph, NodePlacer placer) {
    Consumer placers = Maps.create();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      placers.set(nc.node(), placer);
    }
    graph.setDataProvider(PlacementContext.PLACER_KEY, placers);
    return placers;
  }

  @Test
  void defaultPlacerCentresEachNodeOverItsChildrenInARowBelow() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 3);
    Node2 grandchild = node(graph);
    graph.createEdge(n[2], grandchild);

    new PlacementContext().doLayout(graph);

    assertNoOverlap(graph);
    for (int i = 1; i <= 3; i++) {
      assertTrue(box(graph, n[i]).y >= box(graph, n[0]).getMaxY(), "child " + i + " below the root");
    }
    assertTrue(box(graph, n[1]).getMaxX() <= box(graph, n[2]).x && box(graph, n[2]).getMaxX() <= box(graph, n[3]).x);
    assertEquals((box(graph, n[1]).x + box(graph, n[3]).getMaxX()) / 2, graph.getCenterX(n[0]), EPS);
    assertEquals(graph.getCenterX(n[2]), graph.getCenterX(grandchild), EPS);
    assertTrue(box(graph, grandchild).y >= box(graph, n[2]).getMaxY());
    // the edges leave at the bottom of the parent and enter at the top of the child
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      PointList path = graph.getEdgePathWithEnds(e);
      assertPoint(graph.getCenterX(e.source()), box(graph, e.source()).getMaxY(), path.first());
      assertPoint(graph.getCenterX(e.target()), box(graph, e.target()).y, path.last());
    }
  }

  @Test
  void basicComputerPutsTheChildrenOppositeTheSideTheParentEdgeEnters() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 2);
    Node2 c = node(graph);
    Node2 d = node(graph);
    Node2 e = node(graph);
    graph.createEdge(n[1], c);
    graph.createEdge(n[1], d);
    graph.createEdge(n[2], e);
    Consumer flags = Maps.create();
    // the parent edge enters the first child on its left
    flags.set(n[1].firstInEdge(), FixableFlag.of((byte) 8, true));
    graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, flags);
    placers(graph, new BasicComputer());

    new PlacementContext().doLayout(graph);

    assertNoOverlap(graph);
    DoubleRect a = box(graph, n[1]);
    // so its children stack on its right, from its top down
    assertTrue(box(graph, c).x >= a.getMaxX() && box(graph, d).x >= a.getMaxX());
    assertEquals(a.y, box(graph, c).y, EPS);
    assertTrue(box(graph, d).y >= box(graph, c).getMaxY());
    assertPoint(a.x, graph.getCenterY(n[1]), graph.getEdgePathWithEnds(n[1].firstInEdge()).last());
    // without a flag the children go below, in a row from the parent's left
    assertTrue(box(graph, e).y >= box(graph, n[2]).getMaxY());
    assertEquals(box(graph, n[2]).x, box(graph, e).x, EPS);
    assertTrue(a.y >= box(graph, n[0]).getMaxY() && box(graph, n[2]).y >= box(graph, n[0]).getMaxY());
  }

  /**
   * Lays out the star with a LeftRightNodePlacer of side LEFT in the frame of the config at the
   * root, and returns the centres of the children less the root's.
   */
  private static Point2D2[] layOutLeftRight(DefaultGraphLayout graph, Node2[] n, PlacementConfig config) {
    LeftRightNodePlacer placer = new LeftRightNodePlacer(config, null, null);
    placer.setSide(LeftRightNodePlacer.LEFT);
    placers(graph, new ClusterLayout(10)).set(n[0], placer);
    new PlacementContext().doLayout(graph);
    assertNoOverlap(graph);
    Point2D2[] offsets = new Point2D2[n.length];
    for (int i = 1; i < n.length; i++) {
      offsets[i] = new Point2D2(graph.getCenterX(n[i]) - graph.getCenterX(n[0]), graph.getCenterY(n[i]) - graph.getCenterY(n[0]));
    }
    return offsets;
  }

  @Test
  void leftRightPlacerPutsTheChildrenInColumnsBesideTheNode() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 4);
    Consumer sides = Maps.create();
    sides.setBool(n[1], true);
    sides.setBool(n[2], false);
    sides.setBool(n[3], true);
    sides.setBool(n[4], false);
    graph.setDataProvider(LeftRightNodePlacer.LEFT_RIGHT_KEY, sides);

    Point2D2[] plain = layOutLeftRight(graph, n, PlacementConfig.DEFAULT);

    // the columns and the children in them the default minimum node distance of 15 apart
    DoubleRect root = box(graph, n[0]);
    assertEquals(root.x - 15, box(graph, n[1]).getMaxX(), EPS);
    assertEquals(root.x - 15, box(graph, n[3]).getMaxX(), EPS);
    assertEquals(root.getMaxX() + 15, box(graph, n[2]).x, EPS);
    assertEquals(root.getMaxX() + 15, box(graph, n[4]).x, EPS);
    // the first child of each side is level with the node, the next one below it
    assertEquals(root.y, box(graph, n[1]).y, EPS);
    assertEquals(box(graph, n[1]).getMaxY() + 15, box(graph, n[3]).y, EPS);
    assertEquals(box(graph, n[2]).getMaxY() + 15, box(graph, n[4]).y, EPS);

    // in the FULL frame the drawing turns by 180 degrees
    Point2D2[] full = layOutLeftRight(graph, n, PlacementConfig.FULL);
    for (int i = 1; i <= 4; i++) {
      assertPoint(-plain[i].getX(), -plain[i].getY(), full[i]);
    }
    // in the NEAR_END frame the first child of each side lies on the node's vertical centre line,
    // the left one above the node and the right one below
    layOutLeftRight(graph, n, PlacementConfig.NEAR_END);
    assertEquals(graph.getCenterX(n[0]), graph.getCenterX(n[1]), EPS);
    assertEquals(graph.getCenterX(n[0]), graph.getCenterX(n[2]), EPS);
    assertEquals(box(graph, n[0]).y - 15, box(graph, n[1]).getMaxY(), EPS);
    assertEquals(box(graph, n[0]).getMaxY() + 15, box(graph, n[2]).y, EPS);
  }

  @Test
  void leftRightPlacerInATurnedFrameBelowTheRootEndsTheEdgesOnTheNodes() {
    PlacementConfig[] configs = {PlacementConfig.NEAR_END, PlacementConfig.NEAR_START};
    for (int i = 0; i < 8; i++) {
      // the chain r, a, b with the placer on a only, then on every node
      DefaultGraphLayout graph = new DefaultGraphLayout();
      Node2[] n = star(graph, 1);
      graph.createEdge(n[1], node(graph));
      LeftRightNodePlacer placer = new LeftRightNodePlacer(configs[i / 2 % 2], null, null);
      placer.setSide(i % 2 == 0 ? LeftRightNodePlacer.LEFT : LeftRightNodePlacer.RIGHT);
      Consumer placers = i < 4 ? Maps.create() : placers(graph, placer);
      placers.set(n[1], placer);
      graph.setDataProvider(PlacementContext.PLACER_KEY, placers);

      new PlacementContext().doLayout(graph);

      assertNoOverlap(graph);
      assertRoutedAroundTheNodes(graph);
      if (i < 2) {
        // the root's default placer put a below it, with b below or beside a, so the edge enters
        // a at its top
        assertPoint(graph.getCenterX(n[1]), box(graph, n[1]).y, graph.getEdgePathWithEnds(n[1].firstInEdge()).last());
      }
    }
  }

  /**
   * Every edge leaves its source on a side its target lies beyond, ends on the border of its
   * target, and crosses no node.
   */
  private static void assertRoutedAroundTheNodes(DefaultGraphLayout graph) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      PointList path = graph.getEdgePathWithEnds(e);
      assertEndsOnBorder(graph, e, EPS);
      assertOrthogonal(path, EPS);
      DoubleRect source = box(graph, e.source());
      DoubleRect target = box(graph, e.target());
      Point2D2 s = path.first();
      assertTrue(s.y == source.getMaxY() && target.y >= source.getMaxY() || s.y == source.y && target.getMaxY() <= source.y
          || s.x == source.getMaxX() && target.x >= source.getMaxX() || s.x == source.x && target.getMaxX() <= source.x,
          "start of " + path + " facing " + target);
      Point2D2[] points = path.toArray();
      for (int i = 1; i < points.length; i++) {
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
          assertFalse(crosses(points[i - 1], points[i], box(graph, nc.node()), EPS), path + " crosses " + box(graph, nc.node()));
        }
      }
    }
  }

  /**
   * The root with the children, each with the grandchildren of its own, and a LeftRightNodePlacer
   * of the side at the root.
   */
  private static Node2[] leftRightTree(DefaultGraphLayout graph, byte side, int children, int grandchildren) {
    Node2[] n = star(graph, children);
    for (int i = 1; i <= children * grandchildren; i++) {
      graph.createEdge(n[(i - 1) / grandchildren + 1], node(graph));
    }
    LeftRightNodePlacer placer = new LeftRightNodePlacer(PlacementConfig.DEFAULT, null, null);
    placer.setSide(side);
    Consumer placers = Maps.create();
    placers.set(n[0], placer);
    graph.setDataProvider(PlacementContext.PLACER_KEY, placers);
    return n;
  }

  @Test
  void edgesLeaveTheParentTowardsTheChildAndCrossNoNode() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 3);
    Consumer flags = Maps.create();
    for (int i = 1; i <= 3; i++) {
      graph.createEdge(n[i], node(graph));
      // the parent edges enter at the left, the right and the bottom
      flags.set(n[i].firstInEdge(), FixableFlag.of((byte) (16 >> i), true));
    }
    graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, flags);
    placers(graph, new BasicComputer());

    new PlacementContext().doLayout(graph);

    assertNoOverlap(graph);
    assertRoutedAroundTheNodes(graph);

    // children on both sides of the root, each with a child of its own below it
    graph = new DefaultGraphLayout();
    n = leftRightTree(graph, LeftRightNodePlacer.LEFT, 4, 1);
    Consumer sides = Maps.create();
    for (int i = 1; i <= 4; i++) {
      sides.setBool(n[i], i % 2 == 1);
    }
    graph.setDataProvider(LeftRightNodePlacer.LEFT_RIGHT_KEY, sides);

    new PlacementContext().doLayout(graph);

    assertNoOverlap(graph);
    assertRoutedAroundTheNodes(graph);
  }

  @Test
  void leftRightPlacerKeepsTheSubtreesOfItsColumnsBesideTheNode() {
    // eight children of growing sizes with two children each, and six with one each but the
    // second, which has two
    for (int children = 8; children >= 6; children -= 2) {
      DefaultGraphLayout graph = new DefaultGraphLayout();
      Node2[] n = leftRightTree(graph, LeftRightNodePlacer.LEFT, children, children / 4);
      for (int i = 1; i <= children; i++) {
        graph.setSize(n[i], 40 + 7 * i, 30 + 3 * i);
      }
      graph.createEdge(n[2], node(graph));

      new PlacementContext().doLayout(graph);

      assertNoOverlap(graph);
      // the edges to the lower children of a column come down between the columns
      assertRoutedAroundTheNodes(graph);
    }
  }

  @Test
  void leftRightPlacerWithoutSidesSendsTheFirstHalfLeftAndStacksAboveAndBelow() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 3);
    LeftRightNodePlacer placer = new LeftRightNodePlacer(PlacementConfig.DEFAULT, null, null);
    placer.setSide(LeftRightNodePlacer.RIGHT);
    placers(graph, new BasicComputer()).set(n[0], placer);
    assertThrows(IllegalArgumentException.class, () -> placer.setSide((byte) 5));

    new PlacementContext().doLayout(graph);

    assertNoOverlap(graph);
    // the default minimum node distance of 15 apart
    DoubleRect root = box(graph, n[0]);
    assertEquals(root.y - 15, box(graph, n[1]).getMaxY(), EPS);
    assertEquals(root.getMaxY() + 15, box(graph, n[2]).y, EPS);
    assertEquals(root.getMaxY() + 15, box(graph, n[3]).y, EPS);
    assertEquals(box(graph, n[2]).getMaxX() + 15, box(graph, n[3]).x, EPS);
  }

  @Test
  void leftRightPlacerStacksWholeSubtreesAboveAndBelowTheNode() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = leftRightTree(graph, LeftRightNodePlacer.RIGHT, 4, 1);

    new PlacementContext().doLayout(graph);

    assertNoOverlap(graph);
    assertRoutedAroundTheNodes(graph);
    // the subtrees of the first two children end the default minimum node distance of 15 above
    // the node, the others start 15 below it
    for (int i = 1; i <= 4; i++) {
      DoubleRect child = box(graph, n[i]);
      DoubleRect grandchild = box(graph, n[i].firstOutEdge().target());
      assertEquals(i <= 2 ? box(graph, n[0]).y - 15 : box(graph, n[0]).getMaxY() + 15, i <= 2 ? grandchild.getMaxY() : child.y,
          EPS);
    }
  }

  @Test
  void leftRightPlacerKeepsTheNodeDistanceAroundTheNodeAndBetweenTheSubtrees() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    // the first of four children has two children of its own
    Node2[] n = leftRightTree(graph, LeftRightNodePlacer.RIGHT, 4, 0);
    graph.createEdge(n[1], node(graph));
    graph.createEdge(n[1], node(graph));
    PlacementContext layouter = new PlacementContext();
    layouter.getRoutingConfig().setMinimumNodeDistance(20);

    layouter.doLayout(graph);

    // every two nodes the node distance apart, so that the edges pass between them
    Node2[] nodes = graph.getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      for (int j = i + 1; j < nodes.length; j++) {
        DoubleRect a = box(graph, nodes[i]);
        DoubleRect b = box(graph, nodes[j]);
        assertTrue(a.distanceTo(b) >= 20 - EPS, a + " nearer than 20 to " + b);
      }
    }
    assertRoutedAroundTheNodes(graph);
  }

  @Test
  void clusterLayoutPacksTheChildrenNodeGapApart() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 3);
    graph.setSize(n[2], 80, 30);
    Node2 leaf = node(graph);
    graph.createEdge(n[3], leaf);
    placers(graph, new ClusterLayout(10));

    new PlacementContext().doLayout(graph);

    assertNoOverlap(graph);
    for (int i = 1; i <= 3; i++) {
      assertEquals(box(graph, n[0]).getMaxY() + 10, box(graph, n[i]).y, EPS);
    }
    assertEquals(box(graph, n[1]).getMaxX() + 10, box(graph, n[2]).x, EPS);
    assertEquals(box(graph, n[2]).getMaxX() + 10, box(graph, n[3]).x, EPS);
    // the node sits over its middle child
    assertEquals(graph.getCenterX(n[2]), graph.getCenterX(n[0]), EPS);
    assertEquals(box(graph, n[3]).getMaxY() + 10, box(graph, leaf).y, EPS);
  }

  @Test
  void nodeDistanceComparatorOrdersTheChildrenByTheirX() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 3);
    graph.setLocationXY(n[1], 200, 0);
    graph.setLocationXY(n[2], 0, 0);
    graph.setLocationXY(n[3], 100, 0);
    Consumer comparators = Maps.create();
    comparators.set(n[0], new NodeDistanceComparator());
    graph.setDataProvider(PlacementContext.COMPARATOR_KEY, comparators);

    new PlacementContext().doLayout(graph);

    assertTrue(box(graph, n[2]).getMaxX() <= box(graph, n[3]).x);
    assertTrue(box(graph, n[3]).getMaxX() <= box(graph, n[1]).x);
  }

  @Test
  void routingStyleDecidesTheBends() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    star(graph, 3);
    PlacementContext layouter = new PlacementContext();

    layouter.doLayout(graph);
    int bent = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Point2D2[] points = graph.getEdgePathWithEnds(ec.edge()).toArray();
      bent += points.length > 2 ? 1 : 0;
      for (int i = 1; i < points.length; i++) {
        assertTrue(points[i - 1].getX() == points[i].getX() || points[i - 1].getY() == points[i].getY(), "orthogonal segment");
      }
    }
    assertEquals(2, bent);

    layouter.getRoutingConfig().setRoutingStyle(EdgeRoutingConfig.STYLE_STRAIGHT);
    layouter.doLayout(graph);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertEquals(0, graph.getEdgeLayout(ec.edge()).getBendCount());
    }
    assertThrows(IllegalArgumentException.class, () -> layouter.getRoutingConfig().setRoutingStyle((byte) 7));
    assertEquals(EdgeRoutingConfig.STYLE_STRAIGHT, layouter.getRoutingConfig().getRoutingStyle());
    assertEquals(0, AbstractNodePlacer.mask);
  }

  @Test
  void routingConfigSetsTheNodeBusAndEdgeDistances() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 3);
    PlacementContext layouter = new PlacementContext();
    layouter.getRoutingConfig().setMinimumNodeDistance(40);
    layouter.getRoutingConfig().setMinimumBusDistance(30);

    layouter.doLayout(graph);

    // siblings the node distance apart, the bus the bus distance below the parent and above the row
    assertEquals(box(graph, n[1]).getMaxX() + 40, box(graph, n[2]).x, EPS);
    assertEquals(box(graph, n[0]).getMaxY() + 60, box(graph, n[1]).y, EPS);
    assertEquals(box(graph, n[0]).getMaxY() + 30, graph.getEdgePathWithEnds(n[1].firstInEdge()).toArray()[1].y, EPS);

    // the edge to the first child passes it on the right, the edge to the second comes down on
    // its left, the edge distance apart
    graph = new DefaultGraphLayout();
    n = star(graph, 2);
    Consumer flags = Maps.create();
    flags.set(n[1].firstInEdge(), FixableFlag.of((byte) 2, true));
    flags.set(n[2].firstInEdge(), FixableFlag.of((byte) 8, true));
    graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, flags);
    placers(graph, new BasicComputer());
    layouter = new PlacementContext();
    layouter.getRoutingConfig().setEdgeDistance(5);

    layouter.doLayout(graph);

    assertRoutedAroundTheNodes(graph);
    double first = graph.getEdgePathWithEnds(n[1].firstInEdge()).toArray()[2].x;
    double second = graph.getEdgePathWithEnds(n[2].firstInEdge()).toArray()[2].x;
    assertTrue(first > box(graph, n[1]).getMaxX() && second < box(graph, n[2]).x);
    assertEquals(5, second - first, EPS);

    // an edge distance of a third of the gap between the siblings or more leaves the two edges
    // and the boxes a third of the gap apart, and the first edge still enters its child at the bottom
    for (double distance : new double[] {15, 20, 30}) {
      layouter.getRoutingConfig().setEdgeDistance(distance);
      layouter.doLayout(graph);

      assertRoutedAroundTheNodes(graph);
      PointList path = graph.getEdgePathWithEnds(n[1].firstInEdge());
      assertPoint(graph.getCenterX(n[1]), box(graph, n[1]).getMaxY(), path.last());
      assertEquals(box(graph, n[1]).getMaxX() + 5, path.toArray()[2].x, EPS);
      assertEquals(box(graph, n[2]).x - 5, graph.getEdgePathWithEnds(n[2].firstInEdge()).toArray()[2].x, EPS);
    }
  }

  /**
   * The root r with the members, each with an edge to m; returns r, the members and m.
   */
  private static Node2[] cell(DefaultGraphLayout graph, int members) {
    Node2[] n = star(graph, members);
    Node2[] all = new Node2[members + 2];
    System.arraycopy(n, 0, all, 0, n.length);
    all[members + 1] = node(graph);
    for (int i = 1; i <= members; i++) {
      graph.createEdge(n[i], all[members + 1]);
    }
    return all;
  }

  @Test
  void parentsOfANodeWithSeveralArePlacedAsOneCell() {
    for (int members = 2; members <= 3; members++) {
      DefaultGraphLayout graph = new DefaultGraphLayout();
      Node2[] n = cell(graph, members);
      Node2 r = n[0];
      Node2 m = n[members + 1];
      PlacementContext layouter = new PlacementContext();
      assertTrue(layouter.canLayout(graph));

      layouter.doLayout(graph);

      assertEquals(members + 2, graph.nodeCount());
      assertEquals(2 * members, graph.edgeCount());
      assertNoOverlap(graph);
      assertRoutedAroundTheNodes(graph);
      // the members side by side in one row, r centred over the row and m under it
      for (int i = 2; i <= members; i++) {
        assertEquals(box(graph, n[1]).y, box(graph, n[i]).y, EPS);
        assertEquals(box(graph, n[i - 1]).getMaxX() + GraphHolder.SPACING, box(graph, n[i]).x, EPS);
      }
      double middle = (box(graph, n[1]).x + box(graph, n[members]).getMaxX()) * 0.5;
      assertEquals(middle, graph.getCenterX(r), EPS);
      assertEquals(middle, graph.getCenterX(m), EPS);
      // r's edges leave it at one point, the members' edges end at m at one point
      for (int i = 2; i <= members; i++) {
        assertEquals(graph.getEdgePathWithEnds(n[1].firstInEdge()).first(), graph.getEdgePathWithEnds(n[i].firstInEdge()).first());
        assertEquals(graph.getEdgePathWithEnds(n[1].firstOutEdge()).last(), graph.getEdgePathWithEnds(n[i].firstOutEdge()).last());
      }
    }
  }

  @Test
  void cellsWithoutParentsLeaveTheGraphAsItWas() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    for (int i = 0; i < 2; i++) {
      Node2 m = node(graph);
      graph.createEdge(node(graph), m);
      graph.createEdge(node(graph), m);
    }
    Node2[] nodes = graph.getNodeArray();
    Edge[] edges = graph.getEdgeArray();

    new PlacementContext().doLayout(graph);

    assertEquals(Set.of(nodes), Set.of(graph.getNodeArray()));
    assertEquals(Set.of(edges), Set.of(graph.getEdgeArray()));
    assertNoOverlap(graph);
  }

  @Test
  void aUserPortAssignerSetsTheEndsOfTheMembersEdges() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    cell(graph, 2);
    PlacementContext layouter = new PlacementContext();
    layouter.getRoutingConfig().setRoutingStyle(EdgeRoutingConfig.STYLE_STRAIGHT);
    // out-edges spread along the bottom, in-edges at the middle of the left side
    layouter.setPortAssigner((layout, node) -> {
      double w = layout.getWidth(node);
      double h = layout.getHeight(node);
      for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
        layout.setTargetPoint(e, new Point2D2(-w / 2, 0));
      }
      int i = 0;
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        layout.setSourcePoint(e, new Point2D2(w * (++i) / (node.outDegree() + 1) - w / 2, h / 2));
      }
    });

    layouter.doLayout(graph);

    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertEndsOnBorder(graph, ec.edge(), EPS);
    }
  }

  @Test
  void graphsThatStayNoForestOnceEqualNodesAreMergedAreRefused() {
    DefaultGraphLayout[] graphs = new DefaultGraphLayout[3];
    // parents on two levels
    graphs[0] = new DefaultGraphLayout();
    Node2[] n = star(graphs[0], 1);
    Node2 b = node(graphs[0]);
    graphs[0].createEdge(n[1], b);
    graphs[0].createEdge(n[0], b);
    // two roots sharing a child, one with a child of its own
    graphs[1] = new DefaultGraphLayout();
    n = star(graphs[1], 2);
    graphs[1].createEdge(node(graphs[1]), n[2]);
    // one of two parents with a child of its own
    graphs[2] = new DefaultGraphLayout();
    n = cell(graphs[2], 2);
    graphs[2].createEdge(n[2], node(graphs[2]));
    PlacementContext layouter = new PlacementContext();
    for (int i = 0; i < graphs.length; i++) {
      DefaultGraphLayout graph = graphs[i];
      Node2[] nodes = graph.getNodeArray();
      Edge[] edges = graph.getEdgeArray();

      assertFalse(layouter.canLayout(graph));
      assertThrows(IllegalArgumentException.class, () -> layouter.doLayout(graph));
      assertArrayEquals(nodes, graph.getNodeArray());
      assertArrayEquals(edges, graph.getEdgeArray());
    }
  }

  @Test
  void aDirectedCycleCannotBeLaidOut() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 1);
    graph.createEdge(n[1], n[0]);
    PlacementContext layouter = new PlacementContext();

    assertFalse(layouter.canLayout(graph));
    assertThrows(IllegalArgumentException.class, () -> layouter.place(graph));
  }

  @Test
  void portAssignerSetsWhereTheEdgesLeaveAndEnter() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 3);
    graph.setSize(n[0], 100, 30);
    PlacementContext layouter = new PlacementContext();
    layouter.setPortAssigner(new PortOffsetPlacer(PortOffsetPlacer.SIDE_SECOND, PortOffsetPlacer.ALIGN_THIRD));

    layouter.doLayout(graph);

    // out-ports in equal steps from right to left along the bottom, in-ports on the east side
    double[] offsets = {25, 0, -25};
    for (int i = 1; i <= 3; i++) {
      PointList path = graph.getEdgePathWithEnds(n[i].firstInEdge());
      assertPoint(graph.getCenterX(n[0]) + offsets[i - 1], box(graph, n[0]).getMaxY(), path.first());
      assertPoint(box(graph, n[i]).getMaxX(), graph.getCenterY(n[i]), path.last());
    }
  }

  @Test
  void treesOfAForestLieSideBySide() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] first = star(graph, 2);
    Node2[] second = star(graph, 1);

    new PlacementContext().doLayout(graph);

    assertNoOverlap(graph);
    assertEquals(0, box(graph, first[1]).x, EPS);
    assertEquals(0, box(graph, first[0]).y, EPS);
    assertEquals(box(graph, first[2]).getMaxX() + 15, box(graph, second[0]).x, EPS);
  }

  @Test
  void layoutOwnerChoosesThePlacerByTheClassOfTheNode() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 2);
    Node2[] leaves = new Node2[4];
    for (int i = 0; i < 4; i++) {
      leaves[i] = node(graph);
      graph.createEdge(n[2], leaves[i]);
    }
    PlacementContext layouter = new PlacementContext();
    layouter.setLayoutOwner(new LayoutOwner() {
      public double lower() {
        return 0;
      }

      public double upper() {
        return 0;
      }

      public double getSize() {
        return 0;
      }

      // class 2: four or more children, all leaves
      public NodePlacer createOperation(Node2 node, int nodeClass, boolean primary) {
        return nodeClass == 2 ? new ClusterLayout(5) : null;
      }
    });

    layouter.doLayout(graph);

    assertNoOverlap(graph);
    for (int i = 0; i < 4; i++) {
      assertEquals(box(graph, n[2]).getMaxY() + 5, box(graph, leaves[i]).y, EPS);
    }
    assertEquals(box(graph, leaves[0]).getMaxX() + 5, box(graph, leaves[1]).x, EPS);
    // the other nodes keep the default placer
    assertEquals(box(graph, n[0]).getMaxY() + 20, box(graph, n[1]).y, EPS);
    assertEquals(7, graph.nodeCount());
  }

  @Test
  void treePlacerAlignsLayersByDepthOrPutsTheLeavesAtTheBottom() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 2);
    graph.setSize(n[1], 40, 60);
    Node2 deep = node(graph);
    graph.createEdge(n[1], deep);
    placers(graph, new TreePlacer(10, false));
    PlacementContext layouter = new PlacementContext();

    layouter.doLayout(graph);

    assertNoOverlap(graph);
    assertEquals(40, box(graph, n[1]).y, EPS);
    assertEquals(40, box(graph, n[2]).y, EPS);
    assertEquals(110, box(graph, deep).y, EPS);
    assertTrue(graph.getDataProvider(TreePlacer.KEY) == null);

    // a placer of its own for each node gives the same layers
    Consumer own = Maps.create();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      own.set(nc.node(), new TreePlacer(10, false));
    }
    graph.setDataProvider(PlacementContext.PLACER_KEY, own);
    layouter.doLayout(graph);

    assertNoOverlap(graph);
    assertEquals(40, box(graph, n[2]).y, EPS);
    assertEquals(110, box(graph, deep).y, EPS);

    placers(graph, new TreePlacer(10, true));
    layouter.doLayout(graph);

    assertNoOverlap(graph);
    // every leaf lies in the last layer
    assertEquals(box(graph, deep).y, box(graph, n[2]).y, EPS);
    assertEquals(40, box(graph, n[1]).y, EPS);
  }

  @Test
  void leavesAtTheBottomOfAForestWhoseLaterTreeIsTaller() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] low = star(graph, 1);
    Node2[] high = star(graph, 1);
    Node2 deep = node(graph);
    graph.createEdge(high[1], deep);
    placers(graph, new TreePlacer(10, true));

    new PlacementContext().doLayout(graph);

    assertNoOverlap(graph);
    // the leaves of both trees lie in the last of three layers
    assertEquals(80, box(graph, deep).y, EPS);
    assertEquals(80, box(graph, low[1]).y, EPS);
  }

  @Test
  void treeReductionStageLeavesTheMarkedEdgesOutAndDrawsThemStraight() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 2);
    Edge cross = graph.createEdge(n[1], n[2]);
    Consumer marks = Maps.create();
    marks.setBool(cross, true);
    graph.addDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY, marks);
    TreeReductionStage stage = new TreeReductionStage(new PlacementContext());

    assertTrue(stage.canLayout(graph));
    stage.doLayout(graph);

    // the children lie side by side below the root, as without the edge
    assertNoOverlap(graph);
    assertEquals(box(graph, n[1]).y, box(graph, n[2]).y, EPS);
    assertEquals(box(graph, n[0]).getMaxY() + 20, box(graph, n[1]).y, EPS);
    assertEquals(0, graph.getEdgeLayout(cross).getBendCount());
    PointList path = graph.getEdgePathWithEnds(cross);
    assertOnBorder(graph, n[1], path.first());
    assertOnBorder(graph, n[2], path.last());
    assertEquals(3, graph.edgeCount());
  }

  @Test
  void canLayoutLeavesTheOrderOfTheEdges() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = star(graph, 2);
    Node2 c = node(graph);
    graph.createEdge(n[1], c);
    Consumer marks = Maps.create();
    marks.setBool(graph.createEdge(c, n[0]), true);
    marks.setBool(graph.createEdge(n[2], n[1]), true);
    graph.addDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY, marks);
    PlacementContext layouter = new PlacementContext();

    assertFalse(layouter.canLayout(graph));
    new TreeReductionStage(layouter).doLayout(graph);

    // the children keep the order of their edges
    assertTrue(box(graph, n[1]).getMaxX() <= box(graph, n[2]).x);

    // the edges of the nodes merged for the check come back where they were
    DefaultGraphLayout cells = new DefaultGraphLayout();
    Node2 r = cell(cells, 2)[0];
    cells.createEdge(r, node(cells));
    Object[] before = new EdgeGroup(r.outEdges()).toArray();

    assertTrue(layouter.canLayout(cells));
    assertArrayEquals(before, new EdgeGroup(r.outEdges()).toArray());
  }
}
