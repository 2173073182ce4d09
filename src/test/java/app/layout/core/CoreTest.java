/*
 * Checks the geometric results of this package's layout classes on small graphs. Private helpers
 * build the graphs, wire grouping data providers and measure box gaps and centre distances. Each
 * test builds a fresh graph of 30 by 20 nodes and adds options or data providers. It then runs
 * doLayout or calculateBounds once and asserts on the resulting boxes and centres. Helpers keep no
 * state between calls, so the tests do not depend on each other.
 */
package app.layout.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.DefaultGraphLayout;
import app.layout.ItemKey;
import app.util.DataProviders;
import app.util.Maps;
import layout.group.GroupingDataKeys;

class CoreTest {
  /**
   * Tolerance for comparing coordinates; it lets a gap that lands exactly on the spacing pass the
   * check against 20 - EPS.
   */
  private static final double EPS = 1e-6;

  /**
   * Nodes 30 x 20, all at the origin.
   */
  private static DefaultGraphLayout graph(int count) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    for (int i = 0; i < count; i++) {
      // No location is set, so each new node keeps its initial place at the origin, as the
      // helper's doc comment states.
      graph.setSize(graph.createNode(), 30, 20);
    }
    return graph;
  }

  /**
   * Two rings of four joined by one edge.
   */
  private static DefaultGraphLayout twoRings() {
    DefaultGraphLayout graph = graph(8);
    Node2[] n = graph.getNodeArray();
    for (int i = 0; i < 4; i++) {
      // The modulo closes each ring: for i = 3 it links n[3] to n[0] and n[7] to n[4], giving
      // eight ring edges before the bridge.
      graph.createEdge(n[i], n[(i + 1) % 4]);
      graph.createEdge(n[4 + i], n[4 + (i + 1) % 4]);
    }
    graph.createEdge(n[0], n[4]);
    return graph;
  }

  /**
   * The smallest distance between the boxes of two nodes.
   */
  private static double smallestGap(DefaultGraphLayout graph) {
    Node2[] nodes = graph.getNodeArray();
    // With fewer than two nodes the loops never run and MAX_VALUE comes back, so every lower-bound
    // check on the gap passes.
    double smallest = Double.MAX_VALUE;
    for (int i = 0; i < nodes.length; i++) {
      for (int k = i + 1; k < nodes.length; k++) {
        DoubleRect a = graph.getNodeRect(nodes[i]);
        DoubleRect b = graph.getNodeRect(nodes[k]);
        // The larger of the two one-sided gaps is positive when the boxes are apart horizontally:
        // a at x 0 width 30 and b at x 50 give max(20, -80) = 20.
        double gapX = Math.max(b.x - (a.x + a.width), a.x - (b.x + b.width));
        double gapY = Math.max(b.y - (a.y + a.height), a.y - (b.y + b.height));
        // The larger axis gap is the clearance along the axis that separates the boxes, not a
        // Euclidean distance: gaps of 10 and 5 give 10. The result is negative only when the boxes
        // overlap on both axes.
        smallest = Math.min(smallest, Math.max(gapX, gapY));
      }
    }
    return smallest;
  }

  /**
   * Makes the first node the group of the others; the nodes are their own ids.
   */
  private static void group(DefaultGraphLayout graph, Node2 group, Node2... members) {
    IntMap parents = Maps.createIntMap();
    IntMap groups = Maps.createIntMap();
    // Only the group node is flagged; each member gets the group node itself as its parent id.
    groups.setBool(group, true);
    for (int i = 0; i < members.length; i++) {
      parents.set(members[i], group);
    }
    // The id provider returns each node as its own id, so the node objects stored as parents in
    // the loop above match the ids.
    graph.addDataProvider(GroupingDataKeys.NODE_ID_KEY, new app.util.ForwardingMap() {
      public Object get(Object node) {
        return node;
      }
    });
    graph.addDataProvider(GroupingDataKeys.PARENT_ID_KEY, parents);
    graph.addDataProvider(GroupingDataKeys.GROUP_KEY, groups);
  }

  private static double distance(DefaultGraphLayout graph, Node2 a, Node2 b) {
    // Measures centre to centre, unlike smallestGap, which measures between box edges.
    return graph.getCenter(a).distanceTo(graph.getCenter(b));
  }

  private static double meanEdgeLength(DefaultGraphLayout graph) {
    double sum = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      sum += distance(graph, ec.edge().source(), ec.edge().target());
    }
    // With no edges this is 0.0 / 0, which is NaN; the tests call it only on twoRings graphs,
    // which have nine edges.
    return sum / graph.edgeCount();
  }

  @Test
  void organicLayoutPlacesNeighboursNearAndKeepsNodesApart() {
    DefaultGraphLayout graph = twoRings();
    new LayoutFacade().doLayout(graph);

    // Without setSpacing, the test expects a clearance of at least 20 between boxes.
    assertTrue(smallestGap(graph) >= 20 - EPS);
    Node2[] n = graph.getNodeArray();
    double apart = 0;
    int pairs = 0;
    for (int i = 0; i < n.length; i++) {
      for (int k = i + 1; k < n.length; k++) {
        // Edges are directed, so both directions are checked. In twoRings 28 node pairs minus 9
        // edges leaves 19 non-adjacent pairs.
        if (!graph.hasEdge(n[i], n[k]) && !graph.hasEdge(n[k], n[i])) {
          apart += distance(graph, n[i], n[k]);
          pairs++;
        }
      }
    }
    // Connected nodes must sit closer on average than unconnected ones; the message prints both
    // means if this fails.
    assertTrue(meanEdgeLength(graph) < apart / pairs, meanEdgeLength(graph) + " " + apart / pairs);

    DefaultGraphLayout wide = twoRings();
    LayoutFacade layouter = new LayoutFacade();
    layouter.setSpacing(60);
    layouter.doLayout(wide);
    assertTrue(smallestGap(wide) >= 60 - EPS);
    // Raising the spacing from the default to 60 must lengthen the mean edge compared with the
    // first run.
    assertTrue(meanEdgeLength(wide) > meanEdgeLength(graph));
  }

  @Test
  void fixedNodesKeepTheirPlaces() {
    DefaultGraphLayout graph = twoRings();
    Node2[] n = graph.getNodeArray();
    for (int i = 0; i < n.length; i++) {
      // Distinct starting x values of 0, 100 up to 700 give the fixed nodes known places: n[5]
      // starts at 500.
      graph.setLocationXY(n[i], 100 * i, 0);
    }
    IntMap fixed = Maps.createIntMap();
    fixed.setBool(n[0], true);
    fixed.setBool(n[5], true);
    graph.addDataProvider(LayoutFacade.FIXED_NODES_KEY, fixed);
    new LayoutFacade().doLayout(graph);
    // Point2D2 is compared with assertEquals, so a fixed node must come back at exactly its
    // starting location.
    assertEquals(new Point2D2(0, 0), graph.getLocation(n[0]));
    assertEquals(new Point2D2(500, 0), graph.getLocation(n[5]));
    assertTrue(smallestGap(graph) >= 20 - EPS);
  }

  @Test
  void outputRestrictionsShapeTheResult() {
    DefaultGraphLayout graph = twoRings();
    LayoutFacade layouter = new LayoutFacade();
    layouter.setRatio(3);
    layouter.doLayout(graph);
    Rectangle2D box = app.layout.BusRouteGeometry.getBounds(graph, graph.nodes());
    // The requested ratio is 3, but the check only asks for width above twice the height.
    assertTrue(box.getWidth() > 2 * box.getHeight(), box.toString());

    DefaultGraphLayout caged = twoRings();
    LayoutFacade cage = new LayoutFacade();
    cage.setSpacing(0);
    // The cage spans 0 to 400 across and 0 to 120 down; spacing is set to 0 before the cage is
    // applied.
    cage.setRectangularCage(0, 0, 400, 120);
    cage.doLayout(caged);
    // Only edge sources are checked, but in twoRings every node is the source of a ring edge, so
    // all eight centres are covered.
    for (EdgeCursor ec = caged.edges(); ec.ok(); ec.next()) {
      Point2D2 center = caged.getCenter(ec.edge().source());
      assertTrue(center.x >= 0 && center.x <= 400 && center.y >= 0 && center.y <= 120, center.toString());
    }
  }

  @Test
  void halosAreKeptFreeWhileTheForcesRun() {
    DefaultGraphLayout graph = twoRings();
    // Every node gets the same halo of 30 on all four sides.
    graph.addDataProvider(ItemKey.NODE_KEY, DataProviders.constant(new ItemKey(30, 30, 30, 30)));
    LayoutFacade layouter = new LayoutFacade();
    layouter.setSpacing(0);
    layouter.doLayout(graph);
    // The node width stays 30 after the run; the halo is not added to the node's size.
    assertEquals(30, graph.getWidth(graph.firstNode()), EPS);
    // With spacing 0, the gap of at least 20 must come from the halos, and no EPS is allowed here.
    assertTrue(smallestGap(graph) >= 20, String.valueOf(smallestGap(graph)));
  }

  /**
   * A hub with a fan of four leaves, a cycle of four hanging from it, and a bundle of three
   * two-edge paths from the hub to a node x.
   */
  @Test
  void substructuresAreFoldedDuringTheRunAndLaidOutAsSuch() {
    // Hub to four leaves (4), the cycle n[5]..n[8] (4), hub to cycle (1), three two-edge paths (6)
    // and x to n[13] (1) make 16 edges.
    DefaultGraphLayout graph = graph(14);
    Node2[] n = graph.getNodeArray();
    Node2 hub = n[0];
    for (int i = 1; i <= 4; i++) {
      graph.createEdge(hub, n[i]);
    }
    for (int i = 5; i <= 8; i++) {
      graph.createEdge(n[i], n[i == 8 ? 5 : i + 1]);
    }
    graph.createEdge(hub, n[5]);
    Node2 x = n[9];
    for (int i = 10; i <= 12; i++) {
      graph.createEdge(hub, n[i]);
      graph.createEdge(n[i], x);
    }
    graph.createEdge(x, n[13]);
    LayoutFacade layouter = new LayoutFacade();
    layouter.setPathMode((byte) 1);
    layouter.setGroupingMode((byte) 1);
    layouter.setParallelMode((byte) 2);
    layouter.doLayout(graph);

    assertEquals(14, graph.nodeCount());
    // Node and edge counts must be the same after the run.
    assertEquals(16, graph.edgeCount());
    // the leaves on a circle around the hub
    for (int i = 2; i <= 4; i++) {
      assertEquals(distance(graph, hub, n[1]), distance(graph, hub, n[i]), EPS);
    }
    // the cycle on a circle of its own
    Point2D2 c = new Point2D2((graph.getCenterX(n[5]) + graph.getCenterX(n[7])) / 2, (graph.getCenterY(n[5]) + graph.getCenterY(n[7])) / 2);
    for (int i = 5; i <= 8; i++) {
      assertEquals(distance(graph, n[5], n[7]) / 2, graph.getCenter(n[i]).distanceTo(c), EPS);
    }
    // the paths of the bundle stacked across the line from the hub to x, between the two
    double ax = graph.getCenterX(x) - graph.getCenterX(hub);
    double ay = graph.getCenterY(x) - graph.getCenterY(hub);
    double stackX = graph.getCenterX(n[12]) - graph.getCenterX(n[10]);
    double stackY = graph.getCenterY(n[12]) - graph.getCenterY(n[10]);
    // This is the cosine of the angle between hub→x and n[10]→n[12]; near 0 means the stack runs
    // perpendicular to the hub–x line.
    assertEquals(0, (ax * stackX + ay * stackY) / Math.hypot(ax, ay) / Math.hypot(stackX, stackY), 1e-3);
    // The projection of n[11] onto hub→x, scaled so the hub is 0 and x is 1; a node halfway along
    // gives 0.5.
    double along = ((graph.getCenterX(n[11]) - graph.getCenterX(hub)) * ax + (graph.getCenterY(n[11]) - graph.getCenterY(hub)) * ay) / (ax * ax + ay * ay);
    assertTrue(along > 0 && along < 1, String.valueOf(along));
    assertTrue(smallestGap(graph) >= 20 - EPS);
  }

  @Test
  void groupsAreLaidOutFromTheInnermostAndFitAroundTheirMembers() {
    DefaultGraphLayout graph = graph(6);
    Node2[] n = graph.getNodeArray();
    group(graph, n[0], n[1], n[2], n[3]);
    for (int i = 1; i <= 3; i++) {
      graph.createEdge(n[i], n[i == 3 ? 1 : i + 1]);
    }
    graph.createEdge(n[1], n[4]);
    graph.createEdge(n[4], n[5]);
    new LayoutFacade().doLayout(graph);

    DoubleRect group = graph.getNodeRect(n[0]);
    for (int i = 1; i <= 3; i++) {
      assertTrue(group.contains(graph.getNodeRect(n[i])), group + " " + graph.getNodeRect(n[i]));
    }
    assertTrue(!group.intersects(graph.getNodeRect(n[4])) && !group.intersects(graph.getNodeRect(n[5])));
    // A member must sit closer to its group mate than to n[5], which is two hops away outside the
    // group.
    assertTrue(distance(graph, n[1], n[2]) < distance(graph, n[1], n[5]));
  }

  @Test
  void chainsAreFoldedIntoRowsBetweenTheirEnds() {
    DefaultGraphLayout graph = graph(6);
    Node2[] n = graph.getNodeArray();
    for (int i = 0; i < 5; i++) {
      graph.createEdge(n[i], n[i + 1]);
    }
    LayoutFacade layouter = new LayoutFacade();
    layouter.setGroupLayoutMode((byte) 1);
    layouter.doLayout(graph);
    // the inner nodes 1 to 4 in a row, one diagonal and the spacing apart
    double step = Math.hypot(30, 20) + 20;
    for (int i = 1; i < 4; i++) {
      assertEquals(step, distance(graph, n[i], n[i + 1]), EPS);
    }
    // Three steps adding up exactly to the end-to-end distance means nodes 1 to 4 lie on one
    // straight line.
    assertEquals(3 * step, distance(graph, n[1], n[4]), EPS);
  }

  @Test
  void layoutWrapperSeparatesTheChildrenAndFitsTheirGroup() {
    DefaultGraphLayout graph = graph(4);
    Node2[] n = graph.getNodeArray();
    // The group node is shrunk to 10 by 10. Members n[1] at (0,0) and n[2] at (10,5) start
    // overlapping, and n[3] starts far outside.
    graph.setSize(n[0], 10, 10);
    graph.setLocationXY(n[1], 0, 0);
    graph.setLocationXY(n[2], 10, 5);
    graph.setLocationXY(n[3], 100, 100);
    group(graph, n[0], n[1], n[2]);
    new LayoutWrapper().doLayout(graph);

    DoubleRect a = graph.getNodeRect(n[1]);
    DoubleRect b = graph.getNodeRect(n[2]);
    assertTrue(!a.intersects(b), a + " " + b);
    DoubleRect group = graph.getNodeRect(n[0]);
    assertTrue(group.contains(a) && group.contains(b), group.toString());
    // The group's left edge sits 5 left of the leftmost member box.
    assertEquals(Math.min(a.x, b.x) - 5, group.x, EPS);
    assertTrue(!group.intersects(graph.getNodeRect(n[3])));
  }

  @Test
  void ellipticalGroupBoundsCoverTheChildrenWithAnEllipse() {
    DefaultGraphLayout graph = graph(3);
    Node2[] n = graph.getNodeArray();
    graph.setLocationXY(n[1], 0, 0);
    graph.setLocationXY(n[2], 100, 0);
    // Boxes at (0,0) and (100,0), each 30 by 20, span 0..130 by 0..20, so the bounds should be
    // centred on (65, 10).
    NodeCollection children = new NodeCollection(n[1]);
    children.add(n[2]);
    Rectangle2D box = new EllipticalGroupBounds().calculateBounds(graph, n[0], children);

    // the ellipse inside the box without its insets of 5 holds every corner of the children
    Ellipse2D.Double ellipse = new Ellipse2D.Double(box.getX() + 5, box.getY() + 5, box.getWidth() - 10, box.getHeight() - 10);
    for (int i = 1; i <= 2; i++) {
      DoubleRect r = graph.getNodeRect(n[i]);
      for (int corner = 0; corner < 4; corner++) {
        // Corner bits: 0 is top left, 1 top right, 2 bottom left, 3 bottom right.
        double px = r.x + (corner % 2) * r.width;
        double py = r.y + (corner / 2) * r.height;
        // In normalised coordinates a point lies inside the ellipse exactly when dx squared plus
        // dy squared is at most 1.
        double dx = (px - ellipse.getCenterX()) / (ellipse.getWidth() / 2);
        double dy = (py - ellipse.getCenterY()) / (ellipse.getHeight() / 2);
        assertTrue(dx * dx + dy * dy <= 1 + EPS, px + "," + py + " in " + ellipse.getBounds2D());
      }
    }
    assertEquals(65, box.getCenterX(), EPS);
    assertEquals(10, box.getCenterY(), EPS);
    // An ellipse that holds all four corners of a box must be wider than the box, so this is more
    // than 130 plus the insets of 10.
    assertTrue(box.getWidth() > 130 + 10);
  }

  @Test
  void shapePointsReplaceTheCornersOfAChild() {
    DefaultGraphLayout graph = graph(2);
    Node2[] n = graph.getNodeArray();
    // Every node gets the same EllipsePointProvider as its source of shape points.
    graph.addDataProvider(EllipticalGroupBounds.SHAPE_POINT_PROVIDER_KEY, DataProviders.constant(new EllipsePointProvider()));
    Rectangle2D box = new EllipticalGroupBounds().calculateBounds(graph, n[0], new NodeCollection(n[1]));
    // the oval 3 units around the 30 x 20 node, grown into an ellipse about the node's centre
    assertEquals(15, box.getCenterX(), EPS);
    assertEquals(10, box.getCenterY(), EPS);
    // 36 and 26 are the 30 by 20 node grown by 3 on each side; the further 10 covers the insets.
    assertTrue(box.getWidth() >= 36 + 10 - EPS && box.getHeight() >= 26 + 10 - EPS, box.toString());
  }

  @Test
  void aFanPutsItsLeavesOnOneCircleRoundTheHubAndKeepsThemApart() {
    int[] leaves = {5, 8, 12, 20};
    for (int count : leaves) {
      DefaultGraphLayout graph = graph(count + 1);
      Node2[] n = graph.getNodeArray();
      for (int i = 1; i <= count; i++) {
        graph.createEdge(n[0], n[i]);
      }
      LayoutFacade layouter = new LayoutFacade();
      // Each leaf count gets its own fresh graph and layouter.
      layouter.setGroupingMode((byte) 1);
      layouter.doLayout(graph);
      for (int i = 2; i <= count; i++) {
        assertEquals(distance(graph, n[0], n[1]), distance(graph, n[0], n[i]), EPS, count + " leaves");
      }
      assertTrue(smallestGap(graph) >= 20 - EPS, count + " leaves: " + smallestGap(graph));
    }
  }

  @Test
  void aFanNeedsAtLeastThreeLeaves() {
    DefaultGraphLayout graph = graph(3);
    LayoutFacade layouter = new LayoutFacade();
    layouter.setGroupingMode((byte) 1);
    // The setter sits outside assertThrows, so it must not throw; the exception must come from
    // doLayout.
    layouter.setChildCount(2);
    assertThrows(IllegalArgumentException.class, () -> layouter.doLayout(graph));
  }

  @Test
  void scopedNodesThatStillOverlapAreMovedApartAfterTheLayout() {
    DefaultGraphLayout graph = graph(2);
    Node2[] n = graph.getNodeArray();
    // n[1] starts at (5,5) and overlaps n[0] at the origin, and both are fixed.
    graph.setLocationXY(n[1], 5, 5);
    IntMap fixed = Maps.createIntMap();
    fixed.setBool(n[0], true);
    fixed.setBool(n[1], true);
    graph.addDataProvider(LayoutFacade.FIXED_NODES_KEY, fixed);
    IntMap scope = Maps.createIntMap();
    scope.setBool(n[1], true);
    graph.addDataProvider(OverlapRemovalStage.SCOPE_KEY, scope);
    // The keys are captured before the run so the final check can compare the graph's providers
    // with this set.
    Object[] providers = graph.getDataProviderKeys();
    new LayoutFacade().doLayout(graph);
    // n[0] is fixed and outside the scope, so its box must be exactly where it was.
    assertEquals(new DoubleRect(0, 0, 30, 20), graph.getNodeRect(n[0]));
    assertTrue(smallestGap(graph) >= 20 - EPS, graph.getNodeRect(n[1]).toString());
    // the graph holds the providers it held before
    assertEquals(new HashSet(Arrays.asList(providers)), new HashSet(Arrays.asList(graph.getDataProviderKeys())));
  }

  @Test
  void aBundleBetweenTwoEndsOnTheSamePlaceGetsFinitePlaces() {
    // n[0] and n[1] both stay at the origin and are fixed, so the bundle's two ends share one
    // point.
    DefaultGraphLayout graph = graph(5);
    Node2[] n = graph.getNodeArray();
    for (int i = 2; i <= 4; i++) {
      graph.createEdge(n[0], n[i]);
      graph.createEdge(n[i], n[1]);
    }
    IntMap fixed = Maps.createIntMap();
    fixed.setBool(n[0], true);
    fixed.setBool(n[1], true);
    graph.addDataProvider(LayoutFacade.FIXED_NODES_KEY, fixed);
    LayoutFacade layouter = new LayoutFacade();
    layouter.setParallelMode((byte) 2);
    layouter.doLayout(graph);
    for (int i = 0; i < n.length; i++) {
      Point2D2 c = graph.getCenter(n[i]);
      // Double.isFinite is false for NaN and both infinities.
      assertTrue(Double.isFinite(c.x) && Double.isFinite(c.y), i + " " + c);
    }
  }
}
