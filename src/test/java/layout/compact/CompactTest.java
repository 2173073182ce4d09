/*
 * Tests GroupContext, which takes a forest laid out by a tree layouter and returns a list of
 * separate tile layouts, each meant to fit TILE (200 x 200). Each test builds a graph, calls
 * context.layout once and then reads context.getElementMap() to map tile nodes and edges back to
 * the input graph through their kind, node, id, partner and position. tileOf, standIn and
 * assertPartners check those mappings, and assertLaidOutInTile checks the geometry of each tile.
 * The input graph is expected to come back unchanged, including when the layout is refused with
 * IllegalArgumentException.
 */
package layout.compact;

import static app.layout.Drawings.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import app.algo.TreeUtil;
import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.DefaultGraphLayout;
import app.layout.Layouter;
import app.layout.tree.PlacementContext;
import app.layout.tree.TreeLayoutStage;
import app.layout.tree.TreeReductionStage;
import app.util.Maps;

class CompactTest {
  /**
   * 200 by 200, while tree() lays out 480 wide, so the tree of tree() never fits one tile and has
   * to be cut.
   */
  private static final Bounds TILE = new Bounds(200, 200);

  /**
   * A root with three children of three leaves each: 480 wide in the default tree layout, while
   * each child with its leaves takes 160 x 80.
   */
  private static Node2[] tree(DefaultGraphLayout graph) {
    // Index layout: nodes[0] is the root, child i sits at 1 + 4 * i (1, 5, 9) and its leaves
    // follow it (2-4, 6-8, 10-12), which the tests use to step from a child to its last leaf with
    // i + 3.
    Node2[] nodes = new Node2[13];
    nodes[0] = node(graph);
    for (int i = 0; i < 3; i++) {
      Node2 child = nodes[1 + 4 * i] = node(graph);
      graph.createEdge(nodes[0], child);
      for (int j = 1; j <= 3; j++) {
        nodes[1 + 4 * i + j] = node(graph);
        graph.createEdge(child, nodes[1 + 4 * i + j]);
      }
    }
    return nodes;
  }

  /**
   * The tile fits the tile bounds, its nodes do not overlap, and every edge runs down from its
   * source to its target, its path starting and ending in their boxes.
   */
  private static void assertLaidOutInTile(AbstractGraphLayout tile) {
    Rectangle bounds = tile.getGraphBounds();
    // Only the width and height are compared, so a tile may sit anywhere on the plane.
    assertTrue(bounds.width <= TILE.getWidth() && bounds.height <= TILE.getHeight(), "tile of " + bounds);
    Node2[] nodes = tile.getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      for (int j = i + 1; j < nodes.length; j++) {
        DoubleRect a = tile.getNodeRect(nodes[i]);
        DoubleRect b = tile.getNodeRect(nodes[j]);
        // Boxes that only touch pass, because each side test uses <=; only a true overlap fails.
        assertTrue(a.getMaxX() <= b.x || b.getMaxX() <= a.x || a.getMaxY() <= b.y || b.getMaxY() <= a.y, a + " overlaps " + b);
      }
    }
    for (EdgeCursor ec = tile.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      DoubleRect source = tile.getNodeRect(edge.source());
      DoubleRect target = tile.getNodeRect(edge.target());
      // Strict, so a target starting exactly at its source's bottom fails.
      assertTrue(source.getMaxY() < target.y, source + " not above " + target);
      PointList path = tile.getEdgePathWithEnds(edge);
      assertTrue(source.contains(path.first()) && target.contains(path.last()), path.toString());
    }
  }

  /**
   * For each node of the tiled graph, the tile that shows it as itself; each is shown once.
   */
  private static Map tileOf(GroupContext context, List tiles) {
    Map shown = new HashMap();
    for (int t = 0; t < tiles.size(); t++) {
      AbstractGraphLayout tile = (AbstractGraphLayout) tiles.get(t);
      for (NodeCursor nc = tile.nodes(); nc.ok(); nc.next()) {
        NodeInfo info = context.getElementMap().getNodeInfo(nc.node());
        // Kind 0 is the kind the helper counts as the node shown as itself; put returning a
        // previous tile means the node was found in two tiles.
        if (info.getKind() == 0) {
          assertEquals(null, shown.put(info.getNode(), tile), "shown twice: " + info.getNode());
        }
      }
    }
    return shown;
  }

  /**
   * The only node of the tile that is a stand-in of the kind for the node.
   */
  private static Node2 standIn(GroupContext context, AbstractGraphLayout tile, int kind, Node2 node) {
    Node2 found = null;
    for (NodeCursor nc = tile.nodes(); nc.ok(); nc.next()) {
      NodeInfo info = context.getElementMap().getNodeInfo(nc.node());
      if (info.getKind() == kind && info.getNode() == node) {
        // found must still be null when a second match turns up, so two matching nodes fail here.
        assertEquals(null, found);
        found = nc.node();
      }
    }
    assertNotNull(found, "no stand-in for " + node);
    return found;
  }

  /**
   * The stand-ins lead to each other.
   */
  private static void assertPartners(GroupContext context, Node2 first, Node2 second) {
    NodeInfo a = context.getElementMap().getNodeInfo(first);
    NodeInfo b = context.getElementMap().getNodeInfo(second);
    // Each info's partner holds the other's id, checked in both directions.
    assertEquals(b.getId(), a.getPartner());
    assertEquals(a.getId(), b.getPartner());
  }

  @Test
  void aTreeTooWideForOneTileIsCutIntoTilesThatEachFit() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = tree(graph);
    GroupContext context = new GroupContext(new PlacementContext(), TILE);

    List tiles = context.layout(graph);

    // a tile per child with its leaves, and one for the root
    assertEquals(4, tiles.size());
    Map tileOf = tileOf(context, tiles);
    // All 13 nodes of the input are found with kind 0, so no node was lost or left out.
    assertEquals(13, tileOf.size());
    AbstractGraphLayout rootTile = (AbstractGraphLayout) tileOf.get(n[0]);
    // Root tile: the root plus one kind-1 node for each of its three children.
    assertEquals(4, rootTile.nodeCount());
    for (int i = 0; i < tiles.size(); i++) {
      assertLaidOutInTile((AbstractGraphLayout) tiles.get(i));
    }
    // i runs over the children 1, 5 and 9, and i + 3 is the last leaf of each.
    for (int i = 1; i < 13; i += 4) {
      AbstractGraphLayout tile = (AbstractGraphLayout) tileOf.get(n[i]);
      assertSame(tile, tileOf.get(n[i + 3]));
      // The child, its three leaves and one kind-1 node for the root make 5.
      assertEquals(5, tile.nodeCount());
      // the cut edge from the root ends at a stand-in in both tiles
      Node2 parent = standIn(context, tile, 1, n[0]);
      assertPartners(context, parent, standIn(context, rootTile, 1, n[i]));
    }
    // the graph itself is left as it was
    assertEquals(13, graph.nodeCount());
    assertEquals(12, graph.edgeCount());
  }

  @Test
  void anInTreeIsCutIntoTheSameTilesAsItsTreeWithEdgesAwayFromTheRoot() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = tree(graph);
    // Every edge now points towards the root, and the expected tiles are the same as for the
    // out-tree.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
    GroupContext context = new GroupContext(new PlacementContext(), TILE);

    List tiles = context.layout(graph);

    assertEquals(4, tiles.size());
    Map tileOf = tileOf(context, tiles);
    assertEquals(13, tileOf.size());
    assertEquals(4, ((AbstractGraphLayout) tileOf.get(n[0])).nodeCount());
    for (int i = 1; i < 13; i += 4) {
      AbstractGraphLayout tile = (AbstractGraphLayout) tileOf.get(n[i]);
      assertSame(tile, tileOf.get(n[i + 3]));
      assertEquals(5, tile.nodeCount());
      // Only the size of each tile is checked here, not node overlap or edge direction.
      Rectangle bounds = tile.getGraphBounds();
      assertTrue(bounds.width <= TILE.getWidth() && bounds.height <= TILE.getHeight(), "tile of " + bounds);
    }
  }

  @Test
  void aMarkedNonTreeEdgeEndsAtStandInsForTheFarEndInBothTiles() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = tree(graph);
    // n[2] is the first leaf of the first child and n[12] the last leaf of the third, so the edge
    // joins two different tiles.
    Edge cross = graph.createEdge(n[2], n[12]);
    IntMap marks = Maps.create();
    marks.setBool(cross, true);
    // The mark under NON_TREE_EDGES_DPKEY is what TreeReductionStage reads to leave this edge out
    // of the tree.
    graph.addDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY, marks);
    GroupContext context = new GroupContext(new TreeReductionStage(new PlacementContext()), TILE);

    List tiles = context.layout(graph);

    assertEquals(4, tiles.size());
    Map tileOf = tileOf(context, tiles);
    for (int i = 0; i < tiles.size(); i++) {
      assertLaidOutInTile((AbstractGraphLayout) tiles.get(i));
    }
    // each end of the edge gets a stand-in for the other end as a leaf below it
    Node2 atSource = standIn(context, (AbstractGraphLayout) tileOf.get(n[2]), 1, n[12]);
    Node2 atTarget = standIn(context, (AbstractGraphLayout) tileOf.get(n[12]), 1, n[2]);
    // Both kind-1 nodes are leaves in their tiles: no out-edges.
    assertEquals(0, atSource.outDegree());
    assertEquals(0, atTarget.outDegree());
    assertPartners(context, atSource, atTarget);
    // The tile edge into the node at the source side has the marked input edge as its partner.
    assertSame(cross, context.getElementMap().getEdgeInfo(atSource.firstInEdge()).getPartner());
    // The tile edge at the source end has position 0 and the one at the target end has position 1.
    assertEquals(0, context.getElementMap().getEdgeInfo(atSource.firstInEdge()).getPosition());
    assertEquals(1, context.getElementMap().getEdgeInfo(atTarget.firstInEdge()).getPosition());
  }

  @Test
  void eachTreeOfAForestIsTiledOnItsOwn() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] big = tree(graph);
    Node2 small = node(graph);
    // A second tree of two nodes, disconnected from the first.
    graph.createEdge(small, node(graph));
    GroupContext context = new GroupContext(new TreeLayoutStage(20), TILE);

    List tiles = context.layout(graph);

    // The four tiles of tree() plus one for the small tree.
    assertEquals(5, tiles.size());
    Map tileOf = tileOf(context, tiles);
    // 13 + 2 nodes, each shown once.
    assertEquals(15, tileOf.size());
    AbstractGraphLayout smallTile = (AbstractGraphLayout) tileOf.get(small);
    assertEquals(2, smallTile.nodeCount());
    assertEquals(4, ((AbstractGraphLayout) tileOf.get(big[0])).nodeCount());
    for (int i = 0; i < tiles.size(); i++) {
      assertLaidOutInTile((AbstractGraphLayout) tiles.get(i));
    }
  }

  @Test
  void twoTreesJoinedByAMarkedEdgeAreEachTiledAsWithoutIt() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] big = tree(graph);
    Node2 small = node(graph);
    Node2 leaf = node(graph);
    graph.createEdge(small, leaf);
    // big[2] is a leaf of the large tree, so without the mark leaf would have two parents and the
    // graph would not be a forest.
    Edge joining = graph.createEdge(big[2], leaf);
    IntMap marks = Maps.create();
    marks.setBool(joining, true);
    graph.addDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY, marks);
    GroupContext context = new GroupContext(new TreeReductionStage(new PlacementContext()), TILE);

    // The call runs in another thread and the test fails if it takes longer than 10 seconds.
    List tiles = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> context.layout(graph));

    assertEquals(5, tiles.size());
    Map tileOf = tileOf(context, tiles);
    assertEquals(15, tileOf.size());
    assertEquals(2, ((AbstractGraphLayout) tileOf.get(small)).nodeCount());
    assertEquals(4, ((AbstractGraphLayout) tileOf.get(big[0])).nodeCount());
    for (int i = 0; i < tiles.size(); i++) {
      assertLaidOutInTile((AbstractGraphLayout) tiles.get(i));
    }
    // the graph keeps the marked edge
    assertEquals(14, graph.edgeCount());
    assertSame(big[2], joining.source());
    assertSame(leaf, joining.target());
  }

  @Test
  void aLeafLargerThanATileIsKeptInOneTileWithWhatCannotBeCutFromIt() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 leaf = node(graph);
    // Larger than TILE in both directions.
    graph.setSize(leaf, 300, 300);
    graph.createEdge(node(graph), leaf);
    GroupContext context = new GroupContext(new PlacementContext(), TILE);

    List tiles = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> context.layout(graph));

    // One tile holding both nodes, each with kind 0.
    assertEquals(1, tiles.size());
    assertEquals(2, tileOf(context, tiles).size());
  }

  @Test
  void onlyAForestLaidOutByATreeLayouterIsTiled() {
    DefaultGraphLayout diamond = new DefaultGraphLayout();
    Node2 top = node(diamond);
    Node2 bottom = node(diamond);
    for (int i = 0; i < 2; i++) {
      Node2 side = node(diamond);
      diamond.createEdge(top, side);
      // bottom ends up with two in-edges, so the diamond is not a tree.
      diamond.createEdge(side, bottom);
    }
    assertThrows(IllegalArgumentException.class, () -> new GroupContext(new PlacementContext(), TILE).layout(diamond));
    // the check leaves the graph as it was
    assertEquals(4, diamond.edgeCount());
    assertEquals(2, top.outDegree());
    assertEquals(2, bottom.inDegree());

    DefaultGraphLayout graph = new DefaultGraphLayout();
    tree(graph);
    // A plain Layouter is refused even for a valid tree.
    assertThrows(IllegalArgumentException.class, () -> new GroupContext(new Layouter(), TILE).layout(graph));
  }

  @Test
  void anExpansionCountRepeatsTheAncestorsAboveACutSubtreeAndForeignEdgesLeaveStandIns() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 root = node(graph);
    Node2[] n = tree(graph);
    // A new root above n[0] makes the tree one level deeper.
    graph.createEdge(root, n[0]);
    GroupContext context = new GroupContext(new PlacementContext(), TILE);
    context.setExpansionCount(1);
    context.setForeignEdgeEnabled(true);

    List tiles = context.layout(graph);

    // Still four tiles: three for the children and one for n[0].
    assertEquals(4, tiles.size());
    ElementMap elements = context.getElementMap();
    for (int t = 0; t < tiles.size(); t++) {
      AbstractGraphLayout tile = (AbstractGraphLayout) tiles.get(t);
      assertLaidOutInTile(tile);
      // each tile shows the root of the tree above the parent of the subtrees
      Node2 top = TreeUtil.findRoot(tile);
      assertSame(root, elements.getNodeInfo(top).getNode());
      assertSame(n[0], elements.getNodeInfo(top.firstOutEdge().target()).getNode());
      // Worked counts: a child tile has root, n[0], child and three leaves = 6; the last tile has
      // root, n[0] and three kind-2 nodes = 5.
      assertEquals(t < 3 ? 6 : 5, tile.nodeCount());
    }
    // the last tile leads from the parent to the three tiles cut off
    Node2 parent = TreeUtil.findRoot((AbstractGraphLayout) tiles.get(3)).firstOutEdge().target();
    assertEquals(3, parent.outDegree());
    for (EdgeCursor ec = parent.outEdges(); ec.ok(); ec.next()) {
      NodeInfo info = elements.getNodeInfo(ec.edge().target());
      // Each out-edge of n[0]'s copy leads to a kind-2 node whose partner is that copy's id.
      assertEquals(2, info.getKind());
      assertEquals(elements.getNodeInfo(parent).getId(), info.getPartner());
    }
  }
}
