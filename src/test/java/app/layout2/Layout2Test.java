/*
 * Tests the layering, drawing and port stages of this package by building small graphs, running a
 * HierarchicLayouter over them and checking the resulting coordinates. Most tests plug a layerer
 * into the layouter through the layout helper, which wraps it in a LayeredPlacer. Others run the
 * layouter directly, swap its drawer, or wrap it in a PortAssigner. The graph builders return
 * their nodes in creation order, so assertions can index them. Smaller y means higher up in every
 * check.
 */
package app.layout2;

import static layout.hierarchic.sameLayer.HierarchicTest.assertDrawing;
import static layout.hierarchic.sameLayer.HierarchicTest.nodes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import app.geom.Geometry;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.DefaultGraphLayout;
import app.layout.FixableFlag;
import app.layout.Port;
import app.layout.PortConstraintKeys;
import app.layout.NodeLabel;
import app.layout.NodeLabelLayout;
import app.util.ForwardingMap;
import app.util.Maps;
import layout.hierarchic.sameLayer.ConstraintFactory;
import layout.hierarchic.sameLayer.HierarchicLayouter;
import layout.hierarchic.sameLayer.LayeredPlacer;

class Layout2Test {
  /**
   * Tolerance for comparing computed double coordinates.
   */
  private static final double EPS = 1e-9;

  /**
   * A new layouter is made on each call, but a layerer instance passed twice keeps whatever it
   * holds, which the reuse test below depends on.
   */
  private static void layout(DefaultGraphLayout graph, Layerer layerer) {
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setNodeAction(new LayeredPlacer(layerer));
    layouter.doLayout(graph);
  }

  /**
   * a -> b -> c -> d -> b, with the cycle b c d.
   */
  private static Node2[] cycle(DefaultGraphLayout graph) {
    Node2[] n = nodes(graph, 4);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[1], n[2]);
    graph.createEdge(n[2], n[3]);
    // Created last, so graph.lastEdge() is this d -> b edge in the tests that call
    // assertDownwardsBut.
    graph.createEdge(n[3], n[1]);
    return n;
  }

  /**
   * Every edge keeps its ends; all but the given one point downwards.
   */
  private static void assertDownwardsBut(DefaultGraphLayout graph, Node2[] n, Edge upwards) {
    // Checks the drawing as a whole, then each edge's direction by comparing the y coordinates of
    // its two ends.
    assertDrawing(graph, 20);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      assertTrue(e == upwards ? graph.getY(e.source()) > graph.getY(e.target())
          : graph.getY(e.source()) < graph.getY(e.target()), e.toString());
    }
    // The upward edge must still run from d to b, so the layerer reversed it only for layering and
    // not in the graph.
    assertTrue(upwards.source() == n[3] && upwards.target() == n[1]);
  }

  @Test
  void breadthFirstLayersStartAtTheCoreNodes() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = cycle(graph);
    // Marks c as the only core node; registered under CORE_NODES_KEY so BfsLayerer can read it.
    IntMap core = Maps.createIntMap();
    core.setBool(n[2], true);
    graph.addDataProvider(BfsLayerer.CORE_NODES_KEY, core);
    layout(graph, new BfsLayerer());

    // c on top, b and d one layer down, a below them; a -> b and d -> b point upwards
    assertDrawing(graph, 20);
    // Ignoring direction, b (via b -> c) and d (via c -> d) are one step from c, and a is one step
    // from b.
    assertEquals(graph.getY(n[1]), graph.getY(n[3]), EPS);
    assertTrue(graph.getY(n[2]) < graph.getY(n[1]) && graph.getY(n[1]) < graph.getY(n[0]));
    // The first edge is a -> b, which runs upward, so its path starts at a's y, the top side of a.
    assertTrue(graph.getEdgePathWithEnds(graph.firstEdge()).first().getY() == graph.getY(n[0]));

    // without core nodes the sources start
    graph.removeDataProvider(BfsLayerer.CORE_NODES_KEY);
    layout(graph, new BfsLayerer());
    // With no core node, a, the only source, comes first, then b, then c.
    assertTrue(graph.getY(n[0]) < graph.getY(n[1]) && graph.getY(n[1]) < graph.getY(n[2]));
  }

  @Test
  void constraintLayeringKeepsDistancesAndRejectsCircularConstraints() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = cycle(graph);
    Node2 free = nodes(graph, 1)[0];
    // Constraints added to this factory are read by the ConstraintLayering runs below.
    ConstraintFactory constraints = ConstraintLayering.createKey(graph);
    // the free node goes two layers above c, and d goes last
    constraints.addIndexedConstraint(n[2], free, 2);
    constraints.addOrderedConstraint(n[3], Boolean.FALSE);
    layout(graph, new ConstraintLayering());

    // d -> b is still the only upward edge.
    assertDownwardsBut(graph, n, graph.lastEdge());
    // free sits two layers above c, so b, one layer above c, lies between them.
    assertTrue(graph.getY(free) < graph.getY(n[1]) && graph.getY(n[1]) < graph.getY(n[2]));
    for (int i = 0; i < 3; i++) {
      // The ordered constraint puts d below a, b and c.
      assertTrue(graph.getY(n[i]) < graph.getY(n[3]));
    }

    // This asks for c above free, which contradicts the constraint that free is above c, so
    // layering must fail.
    constraints.addIndexedConstraint(free, n[2], 1);
    assertThrows(IllegalArgumentException.class, () -> layout(graph, new ConstraintLayering()));
  }

  /**
   * a with the children b, c and e, b -> d -> f and e -> f.
   */
  private static Node2[] diamond(DefaultGraphLayout graph) {
    Node2[] n = nodes(graph, 6);
    graph.createEdge(n[3], n[5]);
    graph.createEdge(n[1], n[3]);
    graph.createEdge(n[0], n[2]);
    graph.createEdge(n[0], n[4]);
    graph.createEdge(n[4], n[5]);
    graph.createEdge(n[0], n[1]);
    return n;
  }

  @Test
  void constraintLayeringUsedBeforeOnConstraintsLayersAGraphWithoutAnyAsANewOne() {
    // One layerer is used first on a constrained graph, then on a diamond with no constraints. Its
    // result must match a new ConstraintLayering on an identical diamond, so nothing from the
    // first run may carry over.
    ConstraintLayering layerer = new ConstraintLayering();
    DefaultGraphLayout constrained = new DefaultGraphLayout();
    Node2[] c = nodes(constrained, 2);
    constrained.createEdge(c[0], c[1]);
    ConstraintLayering.createKey(constrained).addIndexedConstraint(c[0], c[1], 2);
    layout(constrained, layerer);

    DefaultGraphLayout fresh = new DefaultGraphLayout();
    Node2[] f = diamond(fresh);
    layout(fresh, new ConstraintLayering());
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = diamond(graph);
    layout(graph, layerer);

    // Both diamonds are built in the same order, so nodes with the same index correspond.
    for (int i = 0; i < n.length; i++) {
      assertEquals(fresh.getY(f[i]), graph.getY(n[i]), EPS);
    }
  }

  @Test
  void theOtherLayerersBreakCyclesTheSameWay() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = cycle(graph);
    // NodeOrderer must reverse the same edge, d -> b, that the constraint layering reversed.
    layout(graph, new NodeOrderer());
    assertDownwardsBut(graph, n, graph.lastEdge());

    graph = new DefaultGraphLayout();
    n = cycle(graph);
    TimedSolver solver = new TimedSolver();
    // Even with no time allowed, the solver must still give a complete layering that breaks the
    // cycle.
    solver.setMaxDuration(0);
    layout(graph, solver);
    assertDownwardsBut(graph, n, graph.lastEdge());
    assertThrows(IllegalArgumentException.class, () -> solver.setMaxDuration(-1));
  }

  /**
   * p with the children a and b, in one layer with q.
   */
  private static Node2[] fork(DefaultGraphLayout graph) {
    // n[3], q, has no edges, so only the layering puts it in one layer with a and b.
    Node2[] n = nodes(graph, 4);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[0], n[2]);
    return n;
  }

  @Test
  void bordersMakeRoomForLabelsAndDummiesLeaveAgain() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = fork(graph);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.doLayout(graph);
    // The x difference minus 40, the node width these tests assume, is the free space between a
    // and b: 20 by default.
    double gap = graph.getX(n[2]) - graph.getX(n[1]) - 40;
    assertEquals(20, gap, EPS);

    // a label sticks out 10 to the right of a
    NodeLabel label = new NodeLabel();
    // The label spans from a.x + 30 to a.x + 50, 10 past a's right side at a.x + 40.
    label.setGeometry(new Geometry(graph.getX(n[1]) + 30, graph.getY(n[1]), 20, 10));
    graph.nodeEdges.put(n[1], new NodeLabelLayout[] {label});
    layouter.doLayout(graph);
    // The gap grows by exactly the label's overhang: 20 + 10 = 30.
    assertEquals(30, graph.getX(n[2]) - graph.getX(n[1]) - 40, EPS);

    layouter.setDrawer(new DelegatingDrawer(new LayerDrawer()));
    layouter.doLayout(graph);
    assertDrawing(graph, 20);
    // Counts stay at 4 nodes and 2 edges, so any dummy nodes or edges the drawer added were
    // removed again.
    assertEquals(4, graph.nodeCount());
    assertEquals(2, graph.edgeCount());
    // p is centered over its two children a and b.
    assertEquals((graph.getCenterX(n[1]) + graph.getCenterX(n[2])) / 2, graph.getCenterX(n[0]), EPS);
    // A negative border width is rejected.
    assertThrows(IllegalArgumentException.class, () -> new BorderDrawer(new LayerDrawer()).setLeftBorder(-1));
  }

  @Test
  void portsAreSpreadOverTheBottomAndTopSides() {
    // p has three children, c has two parents
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 5);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[0], n[2]);
    graph.createEdge(n[0], n[3]);
    graph.createEdge(n[1], n[4]);
    graph.createEdge(n[3], n[4]);
    new HierarchicLayouter().doLayout(graph);

    double x = graph.getX(n[0]);
    for (int i = 1; i <= 3; i++) {
      Point2D2 port = graph.getEdgePathWithEnds(n[i].firstInEdge()).first();
      // Three ports split p's width of 40 into three equal slots and sit at their centers: 40/6,
      // 20 and 200/6 from p's left side.
      assertEquals(x + 40 * (2 * i - 1) / 6.0, port.getX(), EPS);
      // 30 below p's top, on its bottom side.
      assertEquals(30, port.getY() - graph.getY(n[0]), EPS);
    }
    // Takes the edge from whichever of b and d is further left; it must end at the first of two
    // top ports on c.
    Edge first = graph.getX(n[1]) < graph.getX(n[3]) ? n[1].firstOutEdge() : n[3].firstOutEdge();
    // Two ports on a width of 40 give centers at 10 and 30, and the left one is at c.x + 10.
    assertEquals(graph.getX(n[4]) + 10, graph.getEdgePathWithEnds(first).last().getX(), EPS);
    assertEquals(graph.getY(n[4]), graph.getEdgePathWithEnds(first).last().getY(), EPS);
  }

  @Test
  void halfSizesSpaceTheNodesAndThePortRingPlacesSelfLoops() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 2);
    graph.setSize(n[0], 20, 30);
    graph.setSize(n[1], 60, 30);
    Edge loop = graph.createEdge(n[1], n[1]);
    new HierarchicLayouter().doLayout(graph);

    // half widths 10 and 30 with 20 between
    assertEquals(10 + 20 + 30, Math.abs(graph.getCenterX(n[1]) - graph.getCenterX(n[0])), EPS);
    // one loop: 7.5 from the top right corner along both sides, 10 out
    double right = graph.getX(n[1]) + 60;
    double top = graph.getY(n[1]);
    Point2D2[] path = graph.getEdgePathWithEnds(loop).toArray();
    // The path leaves the top side 7.5 left of the corner, rises 10, moves 10 past the right side,
    // drops to 7.5 below the top and enters the right side.
    double[] expected = {right - 7.5, top, right - 7.5, top - 10, right + 10, top - 10, right + 10, top + 7.5,
        right, top + 7.5};
    assertEquals(5, path.length);
    for (int i = 0; i < path.length; i++) {
      assertEquals(expected[2 * i], path[i].getX(), EPS);
      assertEquals(expected[2 * i + 1], path[i].getY(), EPS);
    }
  }

  @Test
  void aCompositeLayererPutsTheGivenNodesIntoTheFirstAndLastLayer() {
    // a -> b -> c, c -> x, a -> y; x is to go first and y last
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 5);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[1], n[2]);
    Edge up = graph.createEdge(n[2], n[3]);
    graph.createEdge(n[0], n[4]);
    // ChainLayerer does the layering; the selector adds the in nodes (x) and out nodes (y) as
    // extra first and last layers.
    CompositeSelector layerer = new CompositeSelector(new LayerContext(graph.createIntMap()));
    layerer.primary = new ChainLayerer();
    NodeCollection first = new NodeCollection();
    first.add(n[3]);
    NodeCollection last = new NodeCollection();
    last.add(n[4]);
    layerer.setInNodes(first);
    layerer.setOutNodes(last);
    layout(graph, layerer);

    assertDrawing(graph, 20);
    for (int i = 0; i < 3; i++) {
      // x lies above a, b and c, and y lies below them.
      assertTrue(graph.getY(n[3]) < graph.getY(n[i]) && graph.getY(n[i]) < graph.getY(n[4]));
    }
    // c -> x must point upward because x is in the first layer.
    assertTrue(up.source() == n[2] && graph.getY(up.source()) > graph.getY(up.target()));
  }

  @Test
  void thePortAssignerTurnsASinglePortCandidateIntoAConstraint() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 3);
    final Edge right = graph.createEdge(n[0], n[1]);
    Edge free = graph.createEdge(n[0], n[2]);
    // Only the edge named right gets a source port list, holding one candidate; every other edge
    // gets null.
    graph.addDataProvider(Port.SOURCE_KEY, new ForwardingMap() {
      public Object get(Object edge) {
        return edge == right ? Collections.singletonList(Port.of(FixableFlag.of((byte) 4))) : null;
      }
    });
    PortAssigner stage = new PortAssigner();
    stage.setDelegate(new HierarchicLayouter());
    stage.doLayout(graph);

    assertDrawing(graph, 20);
    // The single candidate becomes a fixed constraint: the edge leaves at the right side of n[0].
    assertEquals(graph.getNodeRect(n[0]).getMaxX(), graph.getEdgePathWithEnds(right).first().getX(), EPS);
    // The unconstrained edge keeps the default and leaves from the bottom side.
    assertEquals(graph.getNodeRect(n[0]).getMaxY(), graph.getEdgePathWithEnds(free).first().getY(), EPS);
    // the constraints were only lent to the layouter
    assertTrue(graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY) == null);
  }
}
