/*
 * Tests Config, which places the nodes flagged under AFFECTED_NODES_KEY into an existing drawing
 * and routes their edges. markAffected registers the flags, squareWithNewNode builds the usual
 * fixture, and gap measures how far two boxes lie apart. Each test runs doLayout on a fresh graph
 * and then checks that unflagged nodes stay put, that flagged nodes keep the required distance,
 * and the style and ends of the edge paths.
 */
package app.layout.grid;

import static app.layout.Drawings.contains;
import static app.layout.Drawings.node;
import static app.layout.Drawings.square;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.layout.BlockFactory;
import app.layout.BlockRecord;
import app.layout.DefaultGraphLayout;
import app.layout.EdgeLabel;
import app.util.Maps;

class GridTest {
  private static final double EPS = 1e-6;

  /**
   * Only the given nodes get a true flag; every other node stays unset in the map.
   */
  private static void markAffected(DefaultGraphLayout graph, Node2[] nodes) {
    IntMap affected = Maps.createIntMap();
    for (int i = 0; i < nodes.length; i++) {
      affected.setBool(nodes[i], true);
    }
    graph.addDataProvider(Config.AFFECTED_NODES_KEY, affected);
  }

  /**
   * The square 200 x 150 with a node on top of its first corner, joined to the first and the last corner.
   */
  private static DefaultGraphLayout squareWithNewNode() {
    DefaultGraphLayout graph = square(200, 150);
    Node2[] corners = graph.getNodeArray();
    // The new node overlaps the first corner, so Config has to move it.
    Node2 added = node(graph, 10, 10);
    graph.createEdge(corners[0], added);
    graph.createEdge(added, corners[3]);
    markAffected(graph, new Node2[] {added});
    return graph;
  }

  /**
   * The distance between the borders of two boxes, negative when they overlap.
   */
  private static double gap(DoubleRect a, DoubleRect b) {
    // Takes the largest of the four axis separations. For boxes (0, 0, 40, 30) and (60, 0, 40,
    // 30), the x term is 60 - 40 = 20 and the y terms are negative, so the gap is 20. For two
    // identical 40 x 30 boxes, it is max(-40, -30) = -30.
    return Math.max(Math.max(a.x - b.getMaxX(), b.x - a.getMaxX()), Math.max(a.y - b.getMaxY(), b.y - a.getMaxY()));
  }

  private static void assertPathAtItsNodes(DefaultGraphLayout graph, Edge edge) {
    PointList path = graph.getEdgePathWithEnds(edge);
    // The ends are checked with the EPS tolerance, so points on a border count as inside.
    assertTrue(contains(graph.getNodeRect(edge.source()), path.first(), EPS), "start of " + path);
    assertTrue(contains(graph.getNodeRect(edge.target()), path.last(), EPS), "end of " + path);
  }

  @Test
  void placesTheAffectedNodeClearOfTheDrawingAndRoutesItsEdges() {
    DefaultGraphLayout graph = squareWithNewNode();
    Node2[] nodes = graph.getNodeArray();
    DoubleRect[] before = new DoubleRect[4];
    for (int i = 0; i < 4; i++) {
      before[i] = graph.getNodeRect(nodes[i]);
    }
    // The added node's only in-edge comes from corners[0], created in squareWithNewNode.
    Edge labelled = nodes[4].firstInEdge();
    EdgeLabel label = new EdgeLabel();
    label.setBox(new BlockFactory());
    label.setModelParameter(new BlockFactory().getKey());
    label.setBounds(new Geometry(0, 0, 10, 6));
    // The label is attached before the layout, so the last check shows that Config places it again
    // after rerouting.
    graph.edgeBlocks.put(labelled, new BlockRecord[] {label});

    new Config().doLayout(graph);

    DoubleRect placed = graph.getNodeRect(nodes[4]);
    for (int i = 0; i < 4; i++) {
      // Only the flagged node may move; each corner keeps its exact box.
      assertEquals(before[i], graph.getNodeRect(nodes[i]));
      assertTrue(gap(placed, before[i]) >= 10 - EPS, placed + " near " + before[i]);
    }
    for (EdgeCursor ec = nodes[4].edges(); ec.ok(); ec.next()) {
      assertPathAtItsNodes(graph, ec.edge());
    }
    // the label sits again in the middle of the first segment of its edge
    assertTrue(graph.getEdgePathWithEnds(labelled).getSegment(0).contains(label.getBounds().getCenter()));
  }

  @Test
  void routesTheEdgesInTheStyleOfTheDrawing() {
    // With no bent edges in the drawing, the new edges are expected to stay straight, with zero
    // bends.
    DefaultGraphLayout straight = squareWithNewNode();
    new Config().doLayout(straight);
    Node2 added = straight.getNodeArray()[4];
    for (EdgeCursor ec = added.edges(); ec.ok(); ec.next()) {
      assertEquals(0, straight.getEdgeLayout(ec.edge()).getBendCount());
    }

    DefaultGraphLayout orthogonal = squareWithNewNode();
    Node2[] nodes = orthogonal.getNodeArray();
    Edge bent = orthogonal.createEdge(nodes[0], nodes[3]);
    // The path runs between the centres of corners 0 and 3 with one right-angle bend, which gives
    // the drawing an orthogonal style for Config to follow.
    orthogonal.setEdgePath(bent, new PointList(new Point2D2[] {new Point2D2(20, 15), new Point2D2(220, 15), new Point2D2(220, 165)}));
    new Config().doLayout(orthogonal);
    for (EdgeCursor ec = nodes[4].edges(); ec.ok(); ec.next()) {
      PointList path = orthogonal.getEdgePathWithEnds(ec.edge());
      // More than one segment shows the new edges were bent to stay axis-parallel rather than
      // drawn diagonally.
      assertTrue(path.segmentCount() > 1, path.toString());
      for (int i = 0; i < path.segmentCount(); i++) {
        assertTrue(path.getSegment(i).isHorizontal() || path.getSegment(i).isVertical(), path.toString());
      }
      assertPathAtItsNodes(orthogonal, ec.edge());
    }
  }

  /**
   * A node 100 to the right of another, and a new node on top of the first, joined to it.
   */
  private static double gapToNeighbor(byte overlapPolicy, int distance) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 first = node(graph, 0, 0);
    // The neighbour 100 to the right limits how far to the right the added node can go.
    node(graph, 100, 0);
    Node2 added = node(graph, 0, 0);
    graph.createEdge(first, added);
    markAffected(graph, new Node2[] {added});
    Config config = new Config();
    config.setOverlapPolicy(overlapPolicy);
    config.setMinimalNodeDistance(distance);
    config.doLayout(graph);
    return gap(graph.getNodeRect(added), graph.getNodeRect(first));
  }

  @Test
  void minimalDistanceAndOverlapPolicyDecideThePlace() {
    // Policy 0 leaves the added node on top of the first: two identical 40 x 30 boxes give a gap
    // of -30.
    assertEquals(-30, gapToNeighbor((byte) 0, 10), EPS);
    double near = gapToNeighbor((byte) 1, 10);
    double far = gapToNeighbor((byte) 1, 50);
    assertTrue(near >= 10 - EPS, "gap " + near);
    // A larger minimal distance has to push the node strictly farther away.
    assertTrue(far >= 50 - EPS && far > near, "gap " + far);
  }

  @Test
  void withoutAffectedNodesNothingMoves() {
    DefaultGraphLayout graph = square(200, 150);
    Node2[] nodes = graph.getNodeArray();
    node(graph, 10, 10);
    new Config().doLayout(graph);
    // Without an affected-node map, even the overlapping node keeps its box at 10, 10.
    assertEquals(new DoubleRect(10, 10, 40, 30), graph.getNodeRect(graph.getNodeArray()[4]));
    assertEquals(new DoubleRect(0, 0, 40, 30), graph.getNodeRect(nodes[0]));
  }

  @Test
  void scopeZeroMovesJoinedAffectedNodesTogether() {
    // Scope 0 has to keep the 50, 0 offset between the two joined flagged nodes; scope 1 has to
    // change it.
    for (int scope = 0; scope < 2; scope++) {
      DefaultGraphLayout graph = square(200, 150);
      Node2[] corners = graph.getNodeArray();
      Node2 first = node(graph, 10, 10);
      Node2 second = node(graph, 60, 10);
      graph.createEdge(first, second);
      graph.createEdge(corners[3], second);
      markAffected(graph, new Node2[] {first, second});
      Config config = new Config();
      config.setScope((byte) scope);
      config.doLayout(graph);
      double dx = graph.getX(second) - graph.getX(first);
      double dy = graph.getY(second) - graph.getY(first);
      if (scope == 0) {
        assertEquals(50, dx, EPS);
        assertEquals(0, dy, EPS);
      } else {
        // Either offset may change, as long as the pair no longer keeps its original 50, 0
        // spacing.
        assertTrue(Math.abs(dx - 50) > EPS || Math.abs(dy) > EPS, dx + ", " + dy);
      }
      for (int i = 0; i < 4; i++) {
        assertTrue(gap(graph.getNodeRect(first), graph.getNodeRect(corners[i])) >= 10 - EPS);
        assertTrue(gap(graph.getNodeRect(second), graph.getNodeRect(corners[i])) >= 10 - EPS);
      }
    }
  }

  @Test
  void anEdgeToANodePlacedInLineLeavesThroughTheFacingSide() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 first = node(graph, 0, 0);
    Node2 second = node(graph, 200, 0);
    Node2 third = node(graph, 200, 150);
    graph.createEdge(first, second);
    Edge bent = graph.createEdge(third, first);
    // The bent edge makes the drawing orthogonal, yet an added node in line with its neighbour
    // gets a single straight segment.
    graph.setEdgePath(bent, new PointList(new Point2D2[] {new Point2D2(220, 165), new Point2D2(20, 165), new Point2D2(20, 15)}));
    Node2 added = node(graph, 0, 0);
    Edge edge = graph.createEdge(first, added);
    markAffected(graph, new Node2[] {added});
    new Config().doLayout(graph);
    PointList path = graph.getEdgePathWithEnds(edge);
    assertEquals(1, path.segmentCount(), path.toString());
    assertTrue(path.getSegment(0).isHorizontal() || path.getSegment(0).isVertical(), path.toString());
    assertPathAtItsNodes(graph, edge);
  }
}
