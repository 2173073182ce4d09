/*
 * Checks the mesh routing pieces in this package. A NetRouter, given marked edges and optional
 * obstacle nodes and run by a Traversal over a drawing, reroutes the marked edges through the mesh
 * the other edges form and leaves the drawing with its own nodes and edges. RegionBuilder adds a
 * frame around the hull of the nodes, and removeVertices takes it away again. ShortestPathSolver
 * must see init once before findPath or dispose. EdgeSplitter takes parallel edges out of a graph
 * and reports them.
 */
package app.mesh.route;

import static app.layout.Drawings.nodeAt;
import static app.layout.Drawings.path;
import static app.layout.Drawings.pathOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.geom.GeometryUtil;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.layout.DefaultGraphLayout;

class MeshRouteTest {
  /**
   * Used only for the summed length of the frame edges, where rounding can add up.
   */
  private static final double EPS = 1e-9;

  /**
   * A square ring of four 20 x 20 nodes centered at (0, 0), (200, 0), (200, 200) and (0, 200).
   */
  private static Node2[] ring(DefaultGraphLayout graph) {
    // Corners go clockwise in screen coordinates, so the modulo closes the ring: i = 3 gives (3 +
    // 1) % 4 = 0, an edge from the bottom left corner back to the top left one.
    Node2[] corners = {nodeAt(graph, 0, 0, 20, 20), nodeAt(graph, 200, 0, 20, 20), nodeAt(graph, 200, 200, 20, 20),
        nodeAt(graph, 0, 200, 20, 20)};
    for (int i = 0; i < 4; i++) {
      graph.createEdge(corners[i], corners[(i + 1) % 4]);
    }
    return corners;
  }

  /**
   * How often the path of the edge meets the paths of the other edges.
   */
  private static int crossings(DefaultGraphLayout graph, Edge edge) {
    // Counts pairs of segments that meet, not points, so one crossing at a bend that touches two
    // segments of another path counts twice.
    Point2D2[] p = graph.getEdgePathWithEnds(edge).toArray();
    int count = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Point2D2[] q = graph.getEdgePathWithEnds(ec.edge()).toArray();
      // Putting the self test in the loop condition skips the edge's own path without needing a
      // separate branch.
      for (int i = 0; ec.edge() != edge && i + 1 < p.length; i++) {
        for (int j = 0; j + 1 < q.length; j++) {
          if (GeometryUtil.intersects(p[i].x, p[i].y, p[i + 1].x, p[i + 1].y,
              q[j].x, q[j].y, q[j + 1].x, q[j + 1].y)) {
            count++;
          }
        }
      }
    }
    return count;
  }

  private static void assertInside(DefaultGraphLayout graph, Node2 node, Point2D2 p) {
    // Only the first or last point of a path is passed here, to check that a routed path still
    // starts and ends on its node boxes.
    assertTrue(graph.getNodeRect(node).contains(p), p + " in " + graph.getNodeRect(node));
  }

  @Test
  void netRouterReroutesTheMarkedEdgeThroughTheMesh() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    ring(graph);
    Node2 s = nodeAt(graph, -150, 100, 20, 20);
    Node2 t = nodeAt(graph, 100, 100, 20, 20);
    Edge edge = graph.createEdge(s, t);
    // in and out of the ring three times
    graph.setEdgePath(edge, path(-150, 100, 100, -50, 100, 250, 100, 100));
    assertTrue(crossings(graph, edge) > 1);
    EdgeMap marked = graph.createEdgeMap();
    marked.setBool(edge, true);
    List flagged = new ArrayList();
    // The marks are read before super.onEnd runs, because the edges through the crossing node
    // exist only while the router works; the finished drawing holds just the five edges it started
    // with.
    NetRouter router = new NetRouter() {
      public void onEnd() {
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
          if (marked.getBool(ec.edge())) {
            flagged.add(ec.edge());
          }
        }
        super.onEnd();
      }
    };
    router.setMarked(marked);
    new Traversal(graph).visit(router);

    // the drawing has its own nodes and edges again
    assertEquals(6, graph.nodeCount());
    assertEquals(5, graph.edgeCount());
    PointList path = graph.getEdgePathWithEnds(edge);
    assertInside(graph, s, path.first());
    assertInside(graph, t, path.last());
    // s lies outside the ring and t inside it, so one crossing is the least any path can have.
    assertEquals(1, crossings(graph, edge));
    // the edges s -> crossing -> t of the new path and their twins were marked
    assertEquals(4, flagged.size());
    int atSource = 0;
    // Every flagged edge must join s or t to this same crossing node, two edges at each end.
    Node2 crossing = ((Edge) flagged.get(0)).opposite(s);
    for (int i = 0; i < flagged.size(); i++) {
      Edge e = (Edge) flagged.get(i);
      Node2 end = e.source() == s || e.target() == s ? s : t;
      atSource += end == s ? 1 : 0;
      assertSame(crossing, e.opposite(end));
    }
    assertEquals(2, atSource);
  }

  @Test
  void netRouterKeepsTheShapeOfTheMeshAndRoutesObstacleTreesAgain() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] corners = ring(graph);
    // The ring made its edges in order, so the first out-edge of corner 0 is the top side to
    // corner 1.
    Edge top = corners[0].firstOutEdge();
    graph.setEdgePath(top, path(0, 0, 60, -40, 140, -40, 200, 0));
    Node2 s = nodeAt(graph, 100, -150, 20, 20);
    Node2 t = nodeAt(graph, 100, 100, 20, 20);
    Edge edge = graph.createEdge(s, t);
    // The marked path first runs round the left of the ring before turning in to t.
    graph.setEdgePath(edge, path(100, -150, -100, 100, 100, 100));
    // an obstacle inside the ring whose edge leaves the ring and comes back
    Node2 u = nodeAt(graph, 150, 150, 20, 20);
    Edge tree = graph.createEdge(u, corners[2]);
    // The tree edge goes down through the bottom side at (150, 200) and comes back in at corner 2.
    graph.setEdgePath(tree, path(150, 150, 150, 300, 200, 200));
    assertTrue(crossings(graph, tree) > 0);
    IntMap obstacles = graph.createNodeMap();
    obstacles.setBool(u, true);
    EdgeMap marked = graph.createEdgeMap();
    marked.setBool(edge, true);
    NetRouter router = new NetRouter();
    router.setMarked(marked);
    router.setObstacles(obstacles);
    new Traversal(graph).visit(router);

    // Ring corners plus s, t and u, and ring sides plus the marked edge and the tree edge.
    assertEquals(7, graph.nodeCount());
    assertEquals(6, graph.edgeCount());
    // the bent side of the ring keeps its bends, and the marked edge crosses it once
    Point2D2[] bends = graph.getEdgePathWithEnds(top).toArray();
    // Both ends plus the two bends placed above.
    assertEquals(4, bends.length);
    assertEquals(new Point2D2(60, -40), bends[1]);
    assertEquals(new Point2D2(140, -40), bends[2]);
    assertEquals(1, crossings(graph, edge));
    // the obstacle's edge is routed again inside the ring
    PointList path = graph.getEdgePathWithEnds(tree);
    assertInside(graph, u, path.first());
    assertInside(graph, corners[2], path.last());
    assertEquals(0, crossings(graph, tree));
  }

  @Test
  void netRouterOnlyStraightensWhenNoMeshIsLeft() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = nodeAt(graph, 0, 0, 20, 20);
    Node2 b = nodeAt(graph, 100, 0, 20, 20);
    Edge edge = graph.createEdge(a, b);
    // Without other edges there is no mesh; the middle point lies on the straight line, so only
    // straightening is left to do.
    graph.setEdgePath(edge, path(10, 0, 50, 0, 90, 0));
    EdgeMap marked = graph.createEdgeMap();
    marked.setBool(edge, true);
    NetRouter router = new NetRouter();
    router.setMarked(marked);
    new Traversal(graph).visit(router);

    assertEquals(1, graph.edgeCount());
    assertEquals(0, graph.getEdgeLayout(edge).getBendCount());
    assertEquals(new Point2D2(10, 0), graph.getAbsoluteSourcePoint(edge));
  }

  @Test
  void netRouterRelaxedStartsAnEdgeAtItsBendNextToTheHub() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 h = nodeAt(graph, 100, 100, 20, 20);
    Node2 k = nodeAt(graph, 300, 300, 20, 20);
    Node2 m = nodeAt(graph, 300, 100, 20, 20);
    Edge hk = graph.createEdge(h, k);
    // h spans x 90 to 110, so the first bend at x 111 lies just outside its box.
    graph.setEdgePath(hk, path(100, 100, 111, 100, 111, 300, 300, 300));
    Edge hm = graph.createEdge(h, m);
    EdgeMap marked = graph.createEdgeMap();
    marked.setBool(hm, true);
    NetRouter router = new NetRouter();
    router.setMarked(marked);
    router.setRelaxed(true);
    new Traversal(graph).visit(router);

    // h -> k starts at its first bend, just outside h, and keeps its other bend
    assertEquals(path(111, 100, 111, 300, 300, 300).toString(), pathOf(graph, hk));
  }

  @Test
  void regionBuilderFramesTheHullAndRemovesTheFrameAgain() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = nodeAt(graph, 0, 0, 20, 20);
    Node2 b = nodeAt(graph, 200, 50, 20, 20);
    Node2 c = nodeAt(graph, 80, 160, 20, 20);
    Node2 inner = nodeAt(graph, 90, 60, 20, 20);
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    RegionBuilder builder = new RegionBuilder();
    // Node a spans -10 to 10, b reaches x 210, and c reaches y 170; inner lies inside the hull.
    builder.buildRegions(graph);

    // the hull spans (-10, -10) to (210, 170); the frame runs 50 outside it
    double frame = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Point2D2 p = graph.getCenter(e.source());
      // Added frame nodes lie on x = -60 or 260, or on y = -60 or 220; the only other sources are
      // a and b, the sources of the two edges made above.
      assertTrue(p.x == -60 || p.x == 260 || p.y == -60 || p.y == 220 || e.source() == a || e.source() == b, p.toString());
      // Indices 0 to 3 belong to the four nodes made above, so only edges ending on added nodes
      // add to the sum.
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

    // Removing the added nodes also drops their links, so only the four nodes and the two edges
    // made above stay.
    builder.removeVertices(graph);
    assertEquals(4, graph.nodeCount());
    assertEquals(2, graph.edgeCount());
  }

  @Test
  void shortestPathSolverFindsTheCheapestPath() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = nodeAt(graph, 0, 0, 20, 20);
    Node2 b = nodeAt(graph, 100, 0, 20, 20);
    Node2 c = nodeAt(graph, 200, 0, 20, 20);
    Node2 lonely = nodeAt(graph, 300, 0, 20, 20);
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

    // The direct edge costs 5, while a to b to c costs 1 + 2 = 3, so the cheaper two-edge path
    // wins.
    EdgeGroup path = solver.findPath(a, c, costs);
    assertEquals(2, path.size());
    assertSame(ab, path.first());
    assertSame(cb, path.last());
    costs.setInt(direct, 3);
    // At cost 3 both ways cost the same, and the search from c returns the one-edge path.
    assertSame(direct, solver.findPath(c, a, costs).first());
    assertNull(solver.findPath(a, lonely, costs));
    // A path from a node to itself has no edges, unlike an unreachable target, which gives null.
    assertTrue(solver.findPath(b, b, costs).isEmpty());
    solver.dispose();
  }

  @Test
  void shortestPathSolverMustBeInitializedOnce() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = nodeAt(graph, 0, 0, 20, 20);
    ShortestPathSolver solver = new ShortestPathSolver();
    // Using the solver before init, or calling init a second time, throws.
    assertThrows(RuntimeException.class, () -> solver.findPath(a, a, graph.createEdgeMap()));
    assertThrows(RuntimeException.class, solver::dispose);
    solver.init(graph);
    assertThrows(RuntimeException.class, () -> solver.init(graph));
  }

  @Test
  void edgeSplitterRemovesAndGroupsParallelEdges() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = nodeAt(graph, 0, 0, 20, 20);
    Node2 b = nodeAt(graph, 100, 0, 20, 20);
    Node2 c = nodeAt(graph, 0, 100, 20, 20);
    Edge ab = graph.createEdge(a, b);
    Edge again = graph.createEdge(a, b);
    Edge back = graph.createEdge(b, a);
    Edge ac = graph.createEdge(a, c);
    EdgeSplitter splitter = new EdgeSplitter();
    // again repeats a to b and back reverses it, so both count as parallel to ab; ac has no twin.
    splitter.partitionEdges(graph);

    assertEquals(2, graph.edgeCount());
    assertTrue(graph.contains(ab) && graph.contains(ac));
    EdgeGroup removed = new EdgeGroup();
    splitter.collectEdges(null, removed);
    assertEquals(2, removed.size());
    assertTrue(removed.contains(again) && removed.contains(back));
    splitter.applyGroups();

    // a second graph reports only its own removed edge
    DefaultGraphLayout other = new DefaultGraphLayout();
    Node2 u = nodeAt(other, 0, 0, 20, 20);
    Node2 v = nodeAt(other, 100, 0, 20, 20);
    other.createEdge(u, v);
    Edge parallel = other.createEdge(u, v);
    // The splitter is used again, and the report that follows must hold only the edge removed from
    // this graph, none from the first.
    splitter.partitionEdges(other);
    removed = new EdgeGroup();
    splitter.collectEdges(null, removed);
    assertEquals(1, removed.size());
    assertSame(parallel, removed.first());
  }
}
