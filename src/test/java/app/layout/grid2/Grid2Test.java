/*
 * Tests GridView, which splits a graph into parts with its GridPartitionStrategy, lays each part
 * out through a delegate, places the parts on a grid and routes the edges between them. It also
 * tests how the strategy counts parts for given settings, and the checks and copying of
 * SegmentLengths. RowLayout stands in for the delegate and records what it was given.
 */
package app.layout.grid2;

import static app.layout.Drawings.contains;
import static app.layout.Drawings.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.DefaultGraphLayout;
import app.layout.Keys;
import app.util.Maps;

class Grid2Test {
  private static final double EPS = 1e-6;

  /**
   * Bounding box of the two rectangles, used to measure each part as a whole.
   */
  private static DoubleRect box(DoubleRect a, DoubleRect b) {
    double x = Math.min(a.x, b.x);
    double y = Math.min(a.y, b.y);
    return new DoubleRect(x, y, Math.max(a.getMaxX(), b.getMaxX()) - x, Math.max(a.getMaxY(), b.getMaxY()) - y);
  }

  /**
   * Puts every node on the line y = 0 and counts the edges it sees.
   */
  private static final class RowLayout implements Keys {
    /**
     * Starts at -1 so that a delegate which was never called is told apart from one that saw no
     * edges.
     */
    int edges = -1;

    public boolean canLayout(AbstractGraphLayout graph) {
      return true;
    }

    public void doLayout(AbstractGraphLayout graph) {
      edges = graph.edgeCount();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        // Keeps x, so only the rows line up and the order within a part stays the same.
        graph.setLocationXY(nc.node(), graph.getX(nc.node()), 0);
      }
    }
  }

  @Test
  void gridViewLaysOutThePartsArrangesThemOnTheGridAndRoutesTheEdgesBetween() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0, 30, 30);
    Node2 b = node(graph, 40, 0, 30, 30);
    Node2 c = node(graph, 500, 500, 30, 30);
    Node2 d = node(graph, 540, 500, 30, 30);
    graph.createEdge(a, b);
    graph.createEdge(c, d);
    // This edge links the two far-apart pairs, so it has to be routed between the parts rather
    // than given to the delegate.
    Edge between = graph.createEdge(b, c);
    GridView view = new GridView();
    ((GridPartitionStrategy) view.getPartitionFinder()).setMode((byte) 2);
    RowLayout delegate = new RowLayout();
    view.setDelegate(delegate);

    view.doLayout(graph);

    // the delegate saw the parts without the edge between them
    assertEquals(2, delegate.edges);
    assertEquals(graph.getY(a), graph.getY(b), EPS);
    assertEquals(graph.getY(c), graph.getY(d), EPS);
    // the parts keep twice the grid size apart, with their corners on the grid
    DoubleRect first = box(graph.getNodeRect(a), graph.getNodeRect(b));
    DoubleRect second = box(graph.getNodeRect(c), graph.getNodeRect(d));
    // The largest axis separation between the two part boxes, as in a gap measure; it is negative
    // when they overlap.
    double gap = Math.max(Math.max(second.x - first.getMaxX(), first.x - second.getMaxX()),
        Math.max(second.y - first.getMaxY(), first.y - second.getMaxY()));
    assertTrue(gap >= 40 - EPS, first + " " + second);
    // The x and y of the second part's box are multiples of 20, which shows the part was snapped
    // to the grid.
    assertEquals(0, second.x % 20, EPS);
    assertEquals(0, second.y % 20, EPS);
    PointList path = graph.getEdgePathWithEnds(between);
    assertTrue(contains(graph.getNodeRect(b), path.first(), EPS) && contains(graph.getNodeRect(c), path.last(), EPS),
        path.toString());
  }

  @Test
  void gridSizeAndAspectRatioMustBePositive() {
    GridView view = new GridView();
    // Zero is refused for both settings.
    assertThrows(IllegalArgumentException.class, () -> view.setGridSize(0));
    assertThrows(IllegalArgumentException.class, () -> view.setAspectRatio(0));
  }

  /**
   * The number of parts the strategy forms of two joined nodes 10 apart and a third one far away.
   */
  private static int parts(boolean enabled, byte mode) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0, 30, 30);
    Node2 b = node(graph, 40, 0, 30, 30);
    // Node a is joined by an edge to the node far away, while b lies 10 from a (40 - 30) with no
    // edge between them.
    Node2 far = node(graph, 300, 0, 30, 30);
    graph.createEdge(a, far);
    GridPartitionStrategy strategy = new GridPartitionStrategy();
    strategy.setEnabled(enabled);
    strategy.setMode(mode);
    // The spacing of 20 exceeds the 10 between a and b, so a setting that joins close boxes puts
    // them in one part.
    strategy.setGridSpacing(20);
    IntMap part = Maps.createIntMap();
    strategy.assign(graph, part);
    int count = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // The part count is the highest index plus one, which assumes the indices start at 0 with no
      // gaps.
      count = Math.max(count, part.getInt(nc.node()) + 1);
    }
    return count;
  }

  @Test
  void partsAreJoinedByEdgesAndByCloseBoxes() {
    // With the strategy off, one part holds all the nodes; modes 1 and 2 each give two parts, and
    // mode 3 joins all three nodes.
    assertEquals(1, parts(false, (byte) 3));
    assertEquals(2, parts(true, (byte) 1));
    assertEquals(2, parts(true, (byte) 2));
    assertEquals(1, parts(true, (byte) 3));
  }

  @Test
  void segmentLengthsRefuseNegativeLengthsAndCopiesKeepTheValues() {
    SegmentLengths lengths = new SegmentLengths();
    assertThrows(IllegalArgumentException.class, () -> lengths.setFirstLength(-1));
    assertThrows(IllegalArgumentException.class, () -> lengths.setLastLength(-1));
    assertThrows(IllegalArgumentException.class, () -> lengths.setSegmentLength(-1));
    // A length of 0 is accepted, so only negative lengths are refused.
    lengths.setFirstLength(0);
    lengths.setLastLength(7);
    SegmentLengths copy = lengths.copy();
    assertEquals(0, copy.getFirstLength(), EPS);
    assertEquals(7, copy.getLastLength(), EPS);
    // The segment length was never set, so the copy carries over the default of 15.
    assertEquals(15, copy.getSegmentLength(), EPS);
  }
}
