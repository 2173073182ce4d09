package app.mesh.route;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.layout.DefaultGraphLayout;

class MeshRouteTest {
  private static final double EPS = 1e-9;

  private static Node2 node(DefaultGraphLayout graph, double x, double y) {
    Node2 node = graph.createNode();
    graph.setSize(node, 20, 20);
    graph.setCenterXY(node, x, y);
    return node;
  }

  @Test
  void regionBuilderFramesTheHullAndRemovesTheFrameAgain() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 200, 50);
    Node2 c = node(graph, 80, 160);
    Node2 inner = node(graph, 90, 60);
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    RegionBuilder builder = new RegionBuilder();
    builder.buildRegions(graph);

    // the hull spans (-10, -10) to (210, 170); the frame runs 50 outside it
    double frame = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Point2D2 p = graph.getCenter(e.source());
      assertTrue(p.x == -60 || p.x == 260 || p.y == -60 || p.y == 220 || e.source() == a || e.source() == b, p.toString());
      if (e.target().index() > 3) {
        frame += graph.getCenter(e.target()).distanceTo(p);
      }
    }
    // the frame goes once round the rectangle
    assertEquals(2 * (320 + 280), frame, EPS);
    // each node on the hull has one link to the frame, ending at its hull corner
    assertEquals(2, a.degree());
    assertEquals(3, b.degree());
    assertEquals(2, c.degree());
    assertEquals(0, inner.degree());
    assertEquals(new Point2D2(-10, -10), graph.getAbsoluteTargetPoint(a.firstInEdge()));

    builder.removeVertices(graph);
    assertEquals(4, graph.nodeCount());
    assertEquals(2, graph.edgeCount());
  }

  @Test
  void shortestPathSolverFindsTheCheapestPath() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 100, 0);
    Node2 c = node(graph, 200, 0);
    Node2 lonely = node(graph, 300, 0);
    Edge direct = graph.createEdge(a, c);
    Edge ab = graph.createEdge(a, b);
    // against its direction, since edges lead both ways
    Edge cb = graph.createEdge(c, b);
    EdgeMap costs = graph.createEdgeMap();
    costs.setInt(direct, 5);
    costs.setInt(ab, 1);
    costs.setInt(cb, 2);
    ShortestPathSolver solver = new ShortestPathSolver();
    solver.init(graph);

    EdgeGroup path = solver.findPath(a, c, costs);
    assertEquals(2, path.size());
    assertSame(ab, path.first());
    assertSame(cb, path.last());
    costs.setInt(direct, 3);
    assertSame(direct, solver.findPath(c, a, costs).first());
    assertNull(solver.findPath(a, lonely, costs));
    assertTrue(solver.findPath(b, b, costs).isEmpty());
    solver.dispose();
  }

  @Test
  void shortestPathSolverMustBeInitializedOnce() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    ShortestPathSolver solver = new ShortestPathSolver();
    assertThrows(RuntimeException.class, () -> solver.findPath(a, a, graph.createEdgeMap()));
    assertThrows(RuntimeException.class, solver::dispose);
    solver.init(graph);
    assertThrows(RuntimeException.class, () -> solver.init(graph));
  }
}
