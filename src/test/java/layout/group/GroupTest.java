/*
 * Tests the group layouters on small grouped graphs whose hierarchy is registered by group().
 * GroupLayouter lays out each group's content with a delegate and fits the group around it with 5
 * on each side, optionally on a grid. BoundsRestoringLayouter puts the GroupState rows and columns
 * back after its delegate. LabelPositioner hides the content of groups marked under
 * FIXED_GROUP_KEY, points their edges at the group while the delegate runs, then moves the content
 * with the group and puts edge ends and ports back. RowLayouter and MovingLayouter are delegates
 * with predictable results, and MovingLayouter also records what each run saw.
 */
package layout.group;

import static app.layout.Drawings.assertApart;
import static app.layout.Drawings.assertPoint;
import static app.layout.Drawings.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.DefaultGraphLayout;
import app.layout.Keys;
import app.layout.model.GroupEdge;
import app.layout.model.GroupNode;
import app.layout.model.GroupState;
import app.util.DataProviders;
import app.util.Maps;

class GroupTest {
  /**
   * Tolerance for every floating-point comparison in these tests.
   */
  private static final double EPS = 1e-9;

  /**
   * Registers the group hierarchy: parents[i] is the index of the group of nodes[i], or -1.
   */
  private static void group(DefaultGraphLayout graph, Node2[] nodes, int[] parents, Node2... groups) {
    // Ids are "n" + index, so parents[i] refers to nodes[parents[i]]; callers pass getNodeArray(),
    // so indices follow the order in which the nodes were created.
    IntMap ids = Maps.createIntMap();
    IntMap parentIds = Maps.createIntMap();
    IntMap flags = Maps.createIntMap();
    for (int i = 0; i < nodes.length; i++) {
      ids.set(nodes[i], "n" + i);
      if (parents[i] >= 0) {
        parentIds.set(nodes[i], "n" + parents[i]);
      }
    }
    for (int i = 0; i < groups.length; i++) {
      flags.setBool(groups[i], true);
    }
    // set replaces any providers already registered under these keys.
    graph.setDataProvider(GroupingDataKeys.NODE_ID_KEY, ids);
    graph.setDataProvider(GroupingDataKeys.PARENT_ID_KEY, parentIds);
    graph.setDataProvider(GroupingDataKeys.GROUP_KEY, flags);
  }

  private static void assertEncloses(AbstractGraphLayout graph, Node2 group, Node2 child) {
    DoubleRect box = graph.getNodeRect(group);
    DoubleRect inner = graph.getNodeRect(child);
    // the default insets are 5 on every side
    assertTrue(box.x <= inner.x - 5 + EPS && box.getMaxX() >= inner.getMaxX() + 5 - EPS, box + " " + inner);
    assertTrue(box.y <= inner.y - 5 + EPS && box.getMaxY() >= inner.getMaxY() + 5 - EPS, box + " " + inner);
  }

  /**
   * Puts the nodes in a row along y = 0, at least 20 apart, each center on a multiple of 25.
   */
  private static final class RowLayouter implements Keys {
    public boolean canLayout(AbstractGraphLayout graph) {
      return true;
    }

    public void doLayout(AbstractGraphLayout graph) {
      // Starting end far to the left makes the first node's candidate negative, so Math.max puts
      // its center at 0.
      double end = -1000;
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        double half = graph.getWidth(nc.node()) / 2;
        // Example with width 40 (half 20): first center max(0, ceil(-960 / 25) * 25) = 0 and end
        // 20; second ceil(60 / 25) * 25 = 75 and end 95, leaving a gap of 35, never less than 20.
        double center = Math.max(0, Math.ceil((end + 20 + half) / 25) * 25);
        graph.setCenterXY(nc.node(), center, 0);
        end = center + half;
      }
    }
  }

  @Test
  void eachGroupWithoutEdgesIsLaidOutAsALayerAndFittedAroundIt() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 g1 = node(graph, 0, 0);
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 0, 0);
    Node2 g2 = node(graph, 0, 0);
    Node2 c = node(graph, 0, 0);
    Node2 h = node(graph, 0, 0);
    Node2 d = node(graph, 0, 0);
    Node2 g3 = node(graph, 0, 0);
    Node2 f = node(graph, 0, 0);
    Node2 e = node(graph, 0, 0);
    graph.createEdge(a, b);
    graph.createEdge(c, d);
    // an edge at the group node itself leaves g1 a layer of its own; the edge into g3 does not
    graph.createEdge(e, g1);
    graph.createEdge(e, f);
    // Parents by index: a and b in g1 (0), c and h in g2 (3), d in h (5), f in g3 (7); g1, g2, g3
    // and e are top-level.
    group(graph, graph.getNodeArray(), new int[] {-1, 0, 0, -1, 3, 3, 5, -1, 7, -1}, g1, g2, h, g3);

    new GroupLayouter(new RowLayouter()).doLayout(graph);

    assertEncloses(graph, g1, a);
    assertEncloses(graph, g1, b);
    assertEncloses(graph, g2, c);
    assertEncloses(graph, g2, h);
    assertEncloses(graph, h, d);
    assertEncloses(graph, g3, f);
    // Top-level nodes, with the groups already fitted, must not overlap.
    assertApart(graph, g1, g2, g3, e);
    assertApart(graph, a, b);
    assertApart(graph, c, h);
    // a group is fitted to its content: 5 for the insets on each side
    assertEquals(graph.getNodeRect(b).getMaxX() - graph.getX(a) + 10, graph.getWidth(g1), EPS);
  }

  @Test
  void onAGridTheContentMovesWithItsGroupByWholeGridSteps() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 g1 = node(graph, 0, 0);
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 0, 0);
    Node2 e = node(graph, 0, 0);
    graph.createEdge(a, b);
    graph.createEdge(e, g1);
    group(graph, graph.getNodeArray(), new int[] {-1, 0, 0, -1}, g1);
    GroupLayouter layouter = new GroupLayouter(new RowLayouter());
    // Grid of 25, the same step RowLayouter snaps centers to.
    layouter.setGridSpacing(25);
    layouter.doLayout(graph);

    // the group is widened on one side so that its center lies on the grid, and the content
    // keeps its grid positions
    assertEquals(0, graph.getCenterX(g1) % 25, EPS);
    assertEquals(0, graph.getCenterX(a) % 25, EPS);
    assertEquals(0, graph.getCenterX(b) % 25, EPS);
    assertEncloses(graph, g1, a);
    assertEncloses(graph, g1, b);
    assertApart(graph, g1, e);
  }

  @Test
  void onAGridEachGroupKeepsItsInsetsAroundContentThatStaysOnTheGrid() {
    // without edges each group is a layer of its own; an edge between the groups leaves one layer
    for (boolean joined : new boolean[] {false, true}) {
      DefaultGraphLayout graph = new DefaultGraphLayout();
      Node2 g1 = node(graph, 0, 0);
      Node2 a = node(graph, 0, 0);
      Node2 b = node(graph, 0, 0);
      Node2 h = node(graph, 0, 0);
      Node2 c = node(graph, 0, 0);
      Node2 d = node(graph, 0, 0);
      Node2 g2 = node(graph, 0, 0);
      Node2 e = node(graph, 0, 0);
      Node2 f = node(graph, 0, 0);
      if (joined) {
        graph.createEdge(a, e);
      }
      // a, b and h in g1; c and d in h; e and f in g2; g1 and g2 are top-level.
      group(graph, graph.getNodeArray(), new int[] {-1, 0, 0, 0, 3, 3, -1, 6, 6}, g1, h, g2);
      // No delegate passed: the default GroupLayouter is used.
      GroupLayouter layouter = new GroupLayouter();
      layouter.setGridSpacing(25);
      layouter.doLayout(graph);

      assertEncloses(graph, g1, a);
      assertEncloses(graph, g1, b);
      assertEncloses(graph, g1, h);
      assertEncloses(graph, h, c);
      assertEncloses(graph, h, d);
      assertEncloses(graph, g2, e);
      assertEncloses(graph, g2, f);
      assertApart(graph, g1, g2);
      // every node, nested or not, has its corner on the grid; the groups laid out as layers are
      // also centered on it
      for (Node2 node : graph.getNodeArray()) {
        assertEquals(0, graph.getX(node) % 25, EPS, joined + " " + graph.getNodeRect(node));
        assertEquals(0, graph.getY(node) % 25, EPS, joined + " " + graph.getNodeRect(node));
      }
      // Centers are checked only in the run without the edge, where each group is a layer of its
      // own.
      for (Node2 group : joined ? new Node2[0] : new Node2[] {g1, g2}) {
        assertEquals(0, graph.getCenterX(group) % 25, EPS);
        assertEquals(0, graph.getCenterY(group) % 25, EPS);
      }
    }
  }

  @Test
  void theRowsAndColumnsOfTheGroupStateAreRestoredAfterTheDelegate() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    GroupState state = new GroupState();
    // Row with origin 10 and size 20, column with origin 30 and size 40, to be compared after the
    // run.
    GroupNode row = state.addRow();
    row.setOrigin(10);
    row.setSize(20);
    GroupEdge column = state.addColumn();
    column.setOrigin(30);
    column.setSize(40);
    List seen = new ArrayList();
    Keys mover = new Keys() {
      public boolean canLayout(AbstractGraphLayout graph) {
        return true;
      }

      public void doLayout(AbstractGraphLayout graph) {
        // Records what the delegate sees before overwriting all four values.
        seen.add(Double.valueOf(row.getOrigin()));
        row.setOrigin(100);
        row.setSize(200);
        column.setOrigin(300);
        column.setSize(400);
      }
    };
    BoundsRestoringLayouter layouter = new BoundsRestoringLayouter(mover);
    // The layouter finds the state through GRID_KEY on the graph.
    graph.setDataProvider(GroupState.GRID_KEY, DataProviders.constant(state));
    layouter.doLayout(graph);

    // The delegate ran once and saw the original origin 10.
    assertEquals(List.of(Double.valueOf(10)), seen);
    assertEquals(10, row.getOrigin(), EPS);
    assertEquals(20, row.getSize(), EPS);
    assertEquals(30, column.getOrigin(), EPS);
    assertEquals(40, column.getSize(), EPS);
    // without a group state the delegate's values stay
    graph.removeDataProvider(GroupState.GRID_KEY);
    // Second run with the provider removed: the 100 written by the delegate stays.
    layouter.doLayout(graph);
    assertEquals(100, row.getOrigin(), EPS);
  }

  /**
   * Moves the visible nodes that are marked in the map by (300, 100), and records per run whether
   * the grouping providers are there.
   */
  private static class MovingLayouter implements Keys {
    private final List moved;
    /**
     * One entry per doLayout call, TRUE when Guide.isFlat reports the graph as not flat.
     */
    private final List grouped = new ArrayList();

    MovingLayouter(Node2... moved) {
      this.moved = List.of(moved);
    }

    public boolean canLayout(AbstractGraphLayout graph) {
      return true;
    }

    public void doLayout(AbstractGraphLayout graph) {
      this.grouped.add(Boolean.valueOf(!Guide.isFlat(graph)));
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        if (this.moved.contains(nc.node())) {
          // Moves by an offset: a node at (0, 0) ends at (300, 100).
          graph.moveNode(nc.node(), 300, 100);
        }
      }
    }
  }

  @Test
  void aFixedGroupMovesAsOneAndItsEdgesGoBackToTheirEnds() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 group = node(graph, -10, -10);
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 100, 0);
    Node2 c = node(graph, 0, 200);
    // The group box runs from (-10, -10) to (140, 40), around a and b; c lies outside.
    graph.setSize(group, 150, 50);
    Edge inner = graph.createEdge(a, b);
    // One bend at (50, 60) on the edge inside the group.
    graph.getEdgeLayout(inner).addCoordinates(50, 60);
    Edge in = graph.createEdge(c, a);
    Edge out = graph.createEdge(b, c);
    // the edge into a ends at a's top border, the edge out of b leaves at its right border
    graph.setTargetPoint(in, new Point2D2(0, -15));
    graph.setSourcePoint(out, new Point2D2(20, 0));
    // a and b belong to group (index 0); c is top-level.
    group(graph, graph.getNodeArray(), new int[] {-1, 0, 0, -1}, group);
    IntMap fixed = Maps.createIntMap();
    fixed.setBool(group, true);
    graph.setDataProvider(LabelPositioner.FIXED_GROUP_KEY, fixed);
    List ends = new ArrayList();
    MovingLayouter mover = new MovingLayouter(group) {
      public void doLayout(AbstractGraphLayout graph) {
        // the members are hidden and the edges at them end at the group
        ends.add(Integer.valueOf(graph.nodeCount()));
        ends.add(in.target());
        ends.add(out.source());
        super.doLayout(graph);
      }
    };

    new LabelPositioner(mover).doLayout(graph);

    // 2 nodes visible (group and c), and both outer edges end at group during the run.
    assertEquals(List.of(Integer.valueOf(2), group, group), ends);
    // with only fixed groups, the delegate sees a flat graph
    assertEquals(List.of(Boolean.FALSE), mover.grouped);
    assertPoint(new Point2D2(300, 100), graph.getLocation(a));
    assertPoint(new Point2D2(400, 100), graph.getLocation(b));
    // The bend moved by the same offset: (50 + 300, 60 + 100).
    assertPoint(new Point2D2(350, 160), graph.getEdgeLayout(inner).getBend(0));
    assertSame(c, in.source());
    assertSame(a, in.target());
    assertSame(b, out.source());
    assertSame(c, out.target());
    // The relative ports set before the run come back unchanged.
    assertPoint(new Point2D2(0, -15), graph.getTargetPoint(in));
    assertPoint(new Point2D2(20, 0), graph.getSourcePoint(out));
    // No helper nodes or edges remain after the run.
    assertEquals(4, graph.nodeCount());
    assertEquals(3, graph.edgeCount());
  }

  @Test
  void theEdgesOfAFixedGroupGoBackToTheirEndsAfterADelegateThatResetsThePorts() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 fixedGroup = node(graph, -10, -10);
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, 100, 0);
    Node2 c = node(graph, 0, 200);
    Node2 d = node(graph, 200, 200);
    Node2 freeGroup = node(graph, 0, 0);
    Node2 e = node(graph, 0, 0);
    Node2 f = node(graph, 0, 0);
    graph.setSize(fixedGroup, 150, 50);
    Edge in = graph.createEdge(c, a);
    Edge out = graph.createEdge(b, d);
    graph.createEdge(e, f);
    graph.setTargetPoint(in, new Point2D2(0, -15));
    graph.setSourcePoint(out, new Point2D2(20, 0));
    // a and b in fixedGroup (0), e and f in freeGroup (5); c and d are top-level.
    group(graph, graph.getNodeArray(), new int[] {-1, 0, 0, -1, -1, -1, 5, 5}, fixedGroup, freeGroup);
    IntMap fixed = Maps.createIntMap();
    fixed.setBool(fixedGroup, true);
    graph.setDataProvider(LabelPositioner.FIXED_GROUP_KEY, fixed);

    // LabelPositioner wraps GroupLayouter, which wraps the mover.
    new LabelPositioner(new GroupLayouter(new MovingLayouter(fixedGroup))).doLayout(graph);

    // each end is back on its own node, where it was relative to that node
    assertSame(a, in.target());
    assertSame(b, out.source());
    assertPoint(new Point2D2(0, -15), graph.getTargetPoint(in));
    assertPoint(new Point2D2(20, 0), graph.getSourcePoint(out));
    // The relative ports are offsets from the node center, so (0, -15) maps to the middle of a's
    // top border and (20, 0) to the middle of b's right border.
    assertPoint(new Point2D2(graph.getCenterX(a), graph.getY(a)), graph.getAbsoluteTargetPoint(in));
    assertPoint(new Point2D2(graph.getNodeRect(b).getMaxX(), graph.getCenterY(b)), graph.getAbsoluteSourcePoint(out));
    // the content moved along with its group
    assertPoint(new Point2D2(graph.getX(fixedGroup) + 10, graph.getY(fixedGroup) + 10), graph.getLocation(a));
    assertPoint(new Point2D2(graph.getX(a) + 100, graph.getY(a)), graph.getLocation(b));
  }

  @Test
  void groupsThatAreNotFixedAreLaidOutWithTheirContent() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 outer = node(graph, 0, 0);
    Node2 x = node(graph, 0, 0);
    Node2 inner = node(graph, 100, 0);
    Node2 y = node(graph, 110, 10);
    // x and inner in outer (0), y in inner (2).
    group(graph, graph.getNodeArray(), new int[] {-1, 0, 0, 2}, outer, inner);
    IntMap fixed = Maps.createIntMap();
    fixed.setBool(inner, true);
    graph.setDataProvider(LabelPositioner.FIXED_GROUP_KEY, fixed);
    // y is named but hidden from the delegate, so any move of y comes from following inner.
    MovingLayouter mover = new MovingLayouter(inner, x, y);

    new LabelPositioner(mover).doLayout(graph);

    // the content of the fixed group is hidden from the delegate and follows its group
    assertEquals(List.of(Boolean.TRUE), mover.grouped);
    assertPoint(new Point2D2(300, 100), graph.getLocation(x));
    assertPoint(new Point2D2(400, 100), graph.getLocation(inner));
    // y follows inner by the same offset: (110 + 300, 10 + 100).
    assertPoint(new Point2D2(410, 110), graph.getLocation(y));
  }
}
