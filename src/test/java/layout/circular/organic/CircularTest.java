package layout.circular.organic;

import static app.layout.Drawings.assertNoOverlap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;
import app.layout.DefaultGraphLayout;
import app.layout.Keys;
import app.layout.StageChain;
import app.util.Maps;

class CircularTest {
  private static final double EPS = 1e-6;

  /**
   * count nodes of 40 x 30, spread over a square; with ring set they are joined in a cycle.
   */
  private static Node2[] nodes(DefaultGraphLayout graph, int count, boolean ring) {
    Node2[] nodes = new Node2[count];
    for (int i = 0; i < count; i++) {
      nodes[i] = graph.createNode();
      graph.setSize(nodes[i], 40, 30);
      graph.setLocationXY(nodes[i], 37 * i % 200, 53 * i % 170);
    }
    for (int i = 0; ring && i < count; i++) {
      graph.createEdge(nodes[i], nodes[(i + 1) % count]);
    }
    return nodes;
  }

  private static double radius(AbstractGraphLayout graph, Node2 node) {
    return Math.hypot(graph.getCenterX(node), graph.getCenterY(node));
  }

  private static double angle(AbstractGraphLayout graph, Node2 node) {
    return Math.atan2(graph.getCenterY(node), graph.getCenterX(node));
  }

  /**
   * The angle from a to b, counterclockwise, in [0, 2 pi).
   */
  private static double turn(AbstractGraphLayout graph, Node2 a, Node2 b) {
    double turn = angle(graph, b) - angle(graph, a);
    return turn < -EPS ? turn + 2 * Math.PI : turn;
  }

  /**
   * The nodes lie on one circle around the origin, each the same angle step after the one before.
   */
  private static void assertEvenCircle(AbstractGraphLayout graph, NodeCollection cycle) {
    Node2[] nodes = cycle.toArray();
    double step = 2 * Math.PI / nodes.length;
    for (int i = 0; i < nodes.length; i++) {
      Node2 next = nodes[(i + 1) % nodes.length];
      assertEquals(radius(graph, nodes[0]), radius(graph, nodes[i]), EPS);
      assertEquals(step, turn(graph, nodes[i], next), EPS, "step after " + i);
    }
  }

  /**
   * Sixteen nodes: a cycle of the first twelve, and four more, each joined to three nodes of the
   * cycle.
   */
  private static Node2[] largeGraph(DefaultGraphLayout graph) {
    Node2[] nodes = nodes(graph, 16, false);
    for (int i = 0; i < 12; i++) {
      graph.createEdge(nodes[i], nodes[(i + 1) % 12]);
    }
    for (int k = 0; k < 4; k++) {
      graph.createEdge(nodes[12 + k], nodes[3 * k]);
      graph.createEdge(nodes[12 + k], nodes[3 * k + 1]);
      graph.createEdge(nodes[12 + k], nodes[(3 * k + 6) % 12]);
    }
    return nodes;
  }

  /**
   * Puts node i of the cycle of the large graph at step 5 i (mod 12) of a circle of radius 200 and
   * the other four inside it; returns the cycle nodes in the order of the circle.
   */
  private static NodeCollection startOnACircle(DefaultGraphLayout graph, Node2[] nodes) {
    NodeCollection start = new NodeCollection();
    for (int i = 0; i < 16; i++) {
      double a = i < 12 ? Math.PI / 6 * (5 * i % 12) : Math.PI / 2 * i;
      graph.setCenterXY(nodes[i], (i < 12 ? 200 : 60) * Math.cos(a), (i < 12 ? 200 : 60) * Math.sin(a));
      if (i < 12) {
        start.add(nodes[5 * i % 12]);
      }
    }
    return start;
  }

  /**
   * Lays the graph out and returns the nodes the layouter put on the circle, in cycle order.
   */
  private static NodeCollection ring(DefaultGraphLayout graph, CycleLayouter layouter) {
    IntMap sequence = Maps.createIntMap();
    graph.addDataProvider(CycleLayouter.PERIPHERAL_SEQUENCE_KEY, sequence);
    layouter.doLayout(graph);
    return (NodeCollection) sequence.get(graph);
  }

  /**
   * The ring lies evenly on its circle and the other nodes well inside it.
   */
  private static void assertRingAroundTheOthers(AbstractGraphLayout graph, NodeCollection ring, Node2[] nodes) {
    assertEvenCircle(graph, ring);
    double outer = radius(graph, ring.first());
    for (int i = 0; i < nodes.length; i++) {
      if (!ring.contains(nodes[i])) {
        assertTrue(radius(graph, nodes[i]) < outer - 20, "node " + i + " inside");
      }
    }
  }

  @Test
  void smallGraphLiesOnOneCircleInCycleOrder() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] nodes = nodes(graph, 6, true);
    new CycleLayouter().doLayout(graph);

    NodeCollection cycle = new NodeCollection(nodes);
    if (turn(graph, nodes[0], nodes[1]) > Math.PI) {
      cycle.reverse();
    }
    assertEvenCircle(graph, cycle);
    assertNoOverlap(graph);
  }

  @Test
  void largeGraphKeepsItsRingOnTheCircleAndTheOtherNodesInside() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] nodes = largeGraph(graph);
    NodeCollection ring = ring(graph, new CycleLayouter());

    assertTrue(ring.size() >= 8 && ring.size() < 16, "ring of " + ring.size());
    assertRingAroundTheOthers(graph, ring, nodes);
    assertNoOverlap(graph);
  }

  @Test
  void aFixedRadiusGivesACircleOfThatRadius() {
    DefaultGraphLayout small = new DefaultGraphLayout();
    Node2[] cycle = nodes(small, 6, true);
    CycleLayouter layouter = new CycleLayouter();
    layouter.setMode(false);
    layouter.setSpan(150);
    layouter.doLayout(small);
    assertEquals(150, radius(small, cycle[0]), EPS);
    assertEvenCircle(small, new NodeCollection(cycle));

    DefaultGraphLayout large = new DefaultGraphLayout();
    Node2[] nodes = largeGraph(large);
    layouter.setSpan(300);
    NodeCollection ring = ring(large, layouter);
    assertEquals(300, radius(large, ring.first()), EPS);
    assertRingAroundTheOthers(large, ring, nodes);
  }

  @Test
  void theCentredStrategyAndAFixedStartKeepTheOrderOfTheDrawing() {
    // The centred strategy orders the nodes by the angle of their centres around the origin.
    DefaultGraphLayout small = new DefaultGraphLayout();
    Node2[] nodes = nodes(small, 6, false);
    int[] steps = {0, 3, 1, 4, 2, 5};
    for (int i = 0; i < 6; i++) {
      small.setCenterXY(nodes[i], 100 * Math.cos(Math.PI / 3 * steps[i]), 100 * Math.sin(Math.PI / 3 * steps[i]));
    }
    NodeCollection byAngle = new NodeCollection(new Node2[] {nodes[0], nodes[2], nodes[4], nodes[1], nodes[3], nodes[5]});
    CycleLayouter centred = new CycleLayouter();
    centred.setStrategy(new CenteredStrategy());
    centred.doLayout(small);
    assertEvenCircle(small, byAngle);

    // Sequenced from a fixed start, the layout keeps the ring the drawing has, in its order: node
    // i of the cycle lies at step 5 i (mod 12) of the circle, the other four inside.
    DefaultGraphLayout large = new DefaultGraphLayout();
    Node2[] all = largeGraph(large);
    NodeCollection start = startOnACircle(large, all);
    CycleLayouter fixed = new CycleLayouter();
    fixed.setSequenced(true);
    fixed.setFixed(true);
    NodeCollection ring = ring(large, fixed);
    assertEquals(12, ring.size());
    assertRingAroundTheOthers(large, start, all);
    assertNoOverlap(large);
  }

  @Test
  void aFixedStartWithTheCentredStrategyKeepsTheNodesOfTheOuterCircleOnTheRingInTheirOrder() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] nodes = largeGraph(graph);
    Node2[] start = startOnACircle(graph, nodes).toArray();
    CycleLayouter layouter = new CycleLayouter();
    layouter.setFixed(true);
    layouter.setStrategy(new CenteredStrategy());
    NodeCollection ring = ring(graph, layouter);

    // Taken in the order of the start, the nodes go once round the centre.
    double around = 0;
    for (int i = 0; i < start.length; i++) {
      assertTrue(ring.contains(start[i]), "start node " + i + " on the ring");
      around += turn(graph, start[i], start[(i + 1) % start.length]);
    }
    assertEquals(2 * Math.PI, around, EPS);
    assertEvenCircle(graph, ring);
    assertNoOverlap(graph);
  }

  @Test
  void preservedNodesEndOnTheRing() {
    // Plain, sequenced from an organic start, and sequenced from the current positions.
    for (int start = 0; start < 3; start++) {
      DefaultGraphLayout graph = new DefaultGraphLayout();
      Node2[] nodes = largeGraph(graph);
      CycleLayouter layouter = new CycleLayouter();
      layouter.setSequenced(start > 0);
      layouter.setFixed(start > 1);
      layouter.setPreservedNodes(new NodeCollection(new Node2[] {nodes[6], nodes[14]}));
      NodeCollection ring = ring(graph, layouter);

      assertTrue(ring.contains(nodes[6]) && ring.contains(nodes[14]), "start " + start);
      assertRingAroundTheOthers(graph, ring, nodes);
      assertNoOverlap(graph);
    }
  }

  @Test
  void radialLayoutPutsTheNodesItPicksEvenlyOnTheCircle() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] nodes = nodes(graph, 5, false);
    double[] angles = {0.3, 1.4, 2.6, -2.2, -0.9};
    for (int i = 0; i < nodes.length; i++) {
      double r = 80 + 10 * i;
      graph.setCenterXY(nodes[i], r * Math.cos(angles[i]), r * Math.sin(angles[i]));
    }
    IntMap fixed = graph.createIntMap();
    RadialLayout radial = new RadialLayout();
    radial.setFixedNodes(fixed);
    radial.doLayout(graph);

    NodeCollection picked = radial.getNodes();
    assertEquals(5, picked.size());
    assertEquals(120, radial.getRadius(), EPS);
    assertEquals(120, radius(graph, nodes[0]), EPS);
    assertEvenCircle(graph, picked);
    for (int i = 0; i < nodes.length; i++) {
      assertTrue(fixed.getBool(nodes[i]));
      // The nodes keep their order around the centre.
      assertEquals(2 * Math.PI / 5, turn(graph, nodes[i], nodes[(i + 1) % 5]), EPS);
    }
  }

  @Test
  void groupMembersEndNextToEachOtherOnTheCircle() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] nodes = nodes(graph, 6, false);
    IntMap partition = Maps.createIntMap();
    for (int i = 0; i < nodes.length; i++) {
      partition.set(nodes[i], i % 2 == 0 ? "even" : "odd");
    }
    graph.addDataProvider(CycleLayouter.PARTITION_KEY, partition);
    new CycleLayouter().doLayout(graph);

    // Each even node has an even neighbour on the circle, at one step.
    double step = 2 * Math.PI / 6;
    for (int i = 0; i < nodes.length; i += 2) {
      double next = Math.min(turn(graph, nodes[i], nodes[(i + 2) % 6]), turn(graph, nodes[i], nodes[(i + 4) % 6]));
      double previous = Math.min(turn(graph, nodes[(i + 2) % 6], nodes[i]), turn(graph, nodes[(i + 4) % 6], nodes[i]));
      assertEquals(step, Math.min(next, previous), EPS, "neighbour of " + i);
    }
    assertEquals(0, graph.edgeCount());
    assertNoOverlap(graph);
  }

  @Test
  void groupedLayoutRestoresTheDelegateOfItsStage() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    nodes(graph, 3, true);
    Keys previous = new CycleLayouter();
    StageChain stage = new StageChain();
    stage.setDelegate(previous);
    GroupedLayout grouped = new GroupedLayout(stage);
    grouped.setDelegate(new CycleLayouter());
    grouped.doLayout(graph);
    assertSame(previous, stage.getDelegate());
    assertEquals(3, graph.edgeCount());
  }
}
