/*
 * Tests three layout runs: a partition grid that fits columns and rows around nodes, a force run
 * with an added spring force, and an elliptical cage. The nodes helper builds a fresh graph, a
 * two-by-two grid and an empty cell map, and registers the grid and the map as data providers. The
 * put and cell helpers read the fields that nodes sets, so each test calls nodes first. Columns
 * come from the grid's edges and rows from its nodes.
 */
package app.layout.core2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.graph.IntMap;
import app.graph.Node2;
import app.layout.BusRouteGeometry;
import app.layout.DefaultGraphLayout;
import app.layout.core.LayoutFacade;
import app.layout.model.GroupEdge;
import app.layout.model.GroupNode;
import app.layout.model.GroupState;
import app.layout.model.PartitionCell;
import app.util.DataProviders;
import app.util.Maps;

class Core2Test {
  private static final double EPS = 1e-9;

  /**
   * Reset by every call to nodes, so each test works on its own graph, grid and cell map.
   */
  private DefaultGraphLayout graph;
  private GroupState grid;
  private IntMap cells;

  /**
   * Nodes of 20 x 20 at the given corners, in a grid of two columns and two rows.
   */
  private Node2[] nodes(double... corners) {
    graph = new DefaultGraphLayout();
    grid = new GroupState();
    cells = Maps.createIntMap();
    grid.addColumn();
    grid.addColumn();
    grid.addRow();
    grid.addRow();
    // The same grid object is served for every element, while cells answers per node.
    graph.addDataProvider(GroupState.GRID_KEY, DataProviders.constant(grid));
    graph.addDataProvider(GroupState.CELL_KEY, cells);
    // The corners come as x, y pairs, so ten values give five nodes; a trailing odd value is
    // ignored.
    Node2[] nodes = new Node2[corners.length / 2];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = graph.createNode();
      graph.setSize(nodes[i], 20, 20);
      graph.setLocationXY(nodes[i], corners[2 * i], corners[2 * i + 1]);
    }
    return nodes;
  }

  private void put(Node2 node, int column, int row) {
    cells.set(node, new PartitionCell((GroupEdge) grid.edges().get(column), (GroupNode) grid.nodes().get(row)));
  }

  private DoubleRect cell(int column, int row) {
    GroupEdge c = (GroupEdge) grid.edges().get(column);
    GroupNode r = (GroupNode) grid.nodes().get(row);
    // The column gives x and width, and the row gives y and height.
    return new DoubleRect(c.getOrigin(), r.getOrigin(), c.getSize(), r.getSize());
  }

  @Test
  void partitionGridFitsItsColumnsAndRowsAroundNodesThatLieInOrder() {
    // Each node already lies in the cell it is put into, so the layout only has to fit the grid
    // around them.
    Node2[] n = nodes(0, 0, 100, 0, 0, 100, 100, 100);
    put(n[0], 0, 0);
    put(n[1], 1, 0);
    put(n[2], 0, 1);
    put(n[3], 1, 1);
    LayoutHelper.layout(graph, false, null, null);
    assertEquals(100, graph.getX(n[1]), EPS);
    assertEquals(100, graph.getY(n[2]), EPS);
    GroupEdge second = (GroupEdge) grid.edges().get(1);
    // The second column starts at the right border of the first node (0 + 20) and spans to the
    // right border of the node at 100 (100 + 20), so its size is 100.
    assertEquals(20, second.getOrigin(), EPS);
    assertEquals(100, second.getSize(), EPS);
    for (int i = 0; i < 4; i++) {
      assertTrue(cell(i % 2, i / 2).contains(graph.getNodeRect(n[i])), String.valueOf(i));
    }
  }

  @Test
  void partitionGridMovesNodesIntoTheirCellsWhenTheyLieOutOfOrder() {
    // Nodes 0 and 1 are swapped in x against their columns, and the extra node at 40, 40 shares
    // cell (1, 1) with node 3.
    Node2[] n = nodes(100, 0, 0, 0, 0, 100, 100, 100, 40, 40);
    put(n[0], 0, 0);
    put(n[1], 1, 0);
    put(n[2], 0, 1);
    put(n[3], 1, 1);
    put(n[4], 1, 1);
    ((GroupEdge) grid.edges().get(0)).setInsets(5, 5);
    LayoutHelper.layout(graph, false, null, null);
    for (int i = 0; i < 5; i++) {
      // Nodes 0 and 2 belong to column 0 and nodes 0 and 1 to row 0, matching the put calls above.
      int column = i == 0 || i == 2 ? 0 : 1;
      int row = i < 2 ? 0 : 1;
      assertTrue(cell(column, row).contains(graph.getNodeRect(n[i])), i + ": " + graph.getNodeRect(n[i]) + " in " + cell(column, row));
    }
    // the first column holds its node with the insets: 5 + 20 + 5
    assertEquals(30, ((GroupEdge) grid.edges().get(0)).getSize(), EPS);
    // A centre of 15 means column 0 starts at 0 and the node sits after the left inset: 0 + 5 +
    // 10.
    assertEquals(15, graph.getCenterX(n[0]), EPS);
  }

  @Test
  void addedForcesActOnEveryBodyOfTheRun() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    // Each start lies 1000 from the origin, far outside the 20 to 150 band checked below.
    double[][] starts = {{1000, 0}, {0, 1000}, {-1000, 0}};
    for (int i = 0; i < starts.length; i++) {
      Node2 node = graph.createNode();
      graph.setSize(node, 20, 20);
      graph.setCenterXY(node, starts[i][0], starts[i][1]);
    }
    RestrictionContext context = new RestrictionContext(false);
    context.setFixed(true);
    // With gravity 0, only the added spring towards the body at the origin pulls the nodes in.
    context.setGravity(0);
    context.addForce(new ForceModel(new Body(new OriginPoint(), 10, 100), ForceModel.SPRING, 0, 1));
    // The checks follow right after addGraph, with no other layout call in between.
    context.addGraph(graph);
    for (Node2 node : graph.getNodeArray()) {
      double distance = graph.getCenter(node).distanceTo(0, 0);
      assertTrue(distance < 150 && distance > 20, String.valueOf(distance));
    }
  }

  /**
   * Two rings of four joined by one edge, with a tail of two from the first ring; nodes of the
   * given size.
   */
  private static DefaultGraphLayout ringsWithTail(double width, double height) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    for (int i = 0; i < 10; i++) {
      graph.setSize(graph.createNode(), width, height);
    }
    Node2[] n = graph.getNodeArray();
    // Nodes 0 to 3 and 4 to 7 each form a cycle of four.
    for (int i = 0; i < 4; i++) {
      graph.createEdge(n[i], n[(i + 1) % 4]);
      graph.createEdge(n[4 + i], n[4 + (i + 1) % 4]);
    }
    graph.createEdge(n[0], n[4]);
    // The tail runs from ring node 2 to node 8 and on to node 9.
    graph.createEdge(n[2], n[8]);
    graph.createEdge(n[8], n[9]);
    return graph;
  }

  /**
   * A hub with the given number of leaves; nodes of the given size.
   */
  private static DefaultGraphLayout hubWithLeaves(int leaves, double width, double height) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 hub = graph.createNode();
    graph.setSize(hub, width, height);
    for (int i = 0; i < leaves; i++) {
      Node2 leaf = graph.createNode();
      graph.setSize(leaf, width, height);
      graph.createEdge(hub, leaf);
    }
    return graph;
  }

  @Test
  void ellipticalCageHoldsWholeBoxesAndLeavesASmallerDrawingItsSize() {
    // x, y, width and height of the cage, then the node size; the last two are tight cages whose
    // rectangle holds the boxes with the spacing kept. The rows with a spacing and a number of
    // leaves after the node size lay out a hub with wide flat leaves.
    double[][] cages = {{0, 0, 400, 300, 30, 20}, {0, 0, 250, 200, 30, 20}, {0, 0, 200, 160, 30, 20}, {0, 0, 250, 200, 20, 50},
        {0, 0, 220, 180, 40, 15, 0, 6}, {0, 0, 220, 180, 40, 15, 5, 6}, {0, 0, 200, 200, 40, 15, 0, 6}, {0, 0, 240, 200, 40, 15, 0, 4},
        {0, 0, 200, 200, 40, 15, 0, 8}};
    for (double[] cage : cages) {
      // Rows longer than six use the hub graph, with cage[7] leaves, and set the spacing from
      // cage[6].
      DefaultGraphLayout graph = cage.length > 6 ? hubWithLeaves((int) cage[7], cage[4], cage[5]) : ringsWithTail(cage[4], cage[5]);
      LayoutFacade layouter = new LayoutFacade();
      if (cage.length > 6) {
        layouter.setSpacing(cage[6]);
      }
      layouter.setEllipticalCage(cage[0], cage[1], cage[2], cage[3]);
      layouter.doLayout(graph);
      double rx = cage[2] / 2, ry = cage[3] / 2;
      for (Node2 node : graph.getNodeArray()) {
        DoubleRect r = graph.getNodeRect(node);
        for (int corner = 0; corner < 4; corner++) {
          // corner % 2 picks the left or right border and corner / 2 the top or bottom; the corner
          // is scaled so the ellipse becomes the unit circle. For the 400 x 300 cage, the point
          // (400, 150) gives dx = (400 - 200) / 200 = 1 and dy = 0, which lies on the boundary.
          double dx = (r.x + (corner % 2) * r.width - cage[0] - rx) / rx;
          double dy = (r.y + (corner / 2) * r.height - cage[1] - ry) / ry;
          // The 1e-6 slack lets corners that sit exactly on the ellipse pass despite rounding.
          assertTrue(dx * dx + dy * dy <= 1 + 1e-6, r + " in " + cage[2] + " x " + cage[3]);
        }
      }
    }

    DefaultGraphLayout free = ringsWithTail(30, 20);
    new LayoutFacade().doLayout(free);
    DefaultGraphLayout graph = ringsWithTail(30, 20);
    LayoutFacade layouter = new LayoutFacade();
    // This cage of 1000 x 800 is large enough that the drawing should keep the size it has with no
    // cage.
    layouter.setEllipticalCage(-500, -400, 1000, 800);
    layouter.doLayout(graph);
    Rectangle2D freeBox = BusRouteGeometry.getBounds(free, free.nodes());
    Rectangle2D box = BusRouteGeometry.getBounds(graph, graph.nodes());
    assertEquals(freeBox.getWidth(), box.getWidth(), 1e-6);
    assertEquals(freeBox.getHeight(), box.getHeight(), 1e-6);
  }
}
