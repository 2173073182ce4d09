/*
 * Runs the graph algorithms of the package on small hand-built graphs and checks what they return
 * or write into node and edge maps. Each test creates its nodes with nodes, adds edges in a fixed
 * order, and often then adds, removes or reverses an edge and runs a checker again, so the order
 * of steps inside a test matters. The edges helper turns an edge group into a list, so that a
 * group can be compared with List.of including its order. The last test checks a cancel handle
 * shared by a graph and its copy, and how it reacts to a thread interrupt.
 */
package app.algo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;

class AlgoTest {
  /**
   * Creates the nodes one after another, so n[i] is the i-th node of g; tests that index arrays by
   * node index rely on this.
   */
  private static Node2[] nodes(Graph g, int count) {
    Node2[] n = new Node2[count];
    for (int i = 0; i < count; i++) {
      n[i] = g.createNode();
    }
    return n;
  }

  /**
   * Keeps the cursor order, so a comparison with List.of checks order as well as membership.
   */
  private static List edges(EdgeGroup group) {
    List list = new ArrayList();
    for (EdgeCursor c = group.cursor(); c.ok(); c.next()) {
      list.add(c.edge());
    }
    return list;
  }

  @Test
  void componentsOfDisconnectedGraph() {
    Graph g = new Graph();
    Node2[] n = nodes(g, 5);
    g.createEdge(n[0], n[1]);
    g.createEdge(n[4], n[3]);
    IntMap index = g.createNodeMap();
    // Direction is ignored: with edges 0-1 and 4-3, the five nodes fall into {0, 1}, {2} and {3,
    // 4}, which makes 3.
    assertEquals(3, GraphConnectivity.connectedComponents(g, index));
    assertEquals(index.getInt(n[3]), index.getInt(n[4]));
    assertTrue(index.getInt(n[2]) != index.getInt(n[0]));
    NodeCollection[] parts = GraphConnectivity.connectedComponents(g);
    // The expected sizes put the component of node 0 first and that of node 2 second.
    assertEquals(2, parts[0].size());
    assertSame(n[2], parts[1].firstNode());

    // the new edges join the components into one
    assertEquals(2, GraphConnectivity.makeConnected(g).size());
    assertEquals(1, GraphConnectivity.connectedComponents(g).length);
  }

  @Test
  void biconnectedComponentsMeetAtCutNodes() {
    // two triangles sharing node 2, and a pendant edge 4-5
    Graph g = new Graph();
    Node2[] n = nodes(g, 6);
    g.createEdge(n[0], n[1]);
    g.createEdge(n[1], n[2]);
    g.createEdge(n[2], n[0]);
    g.createEdge(n[2], n[3]);
    g.createEdge(n[3], n[4]);
    g.createEdge(n[4], n[2]);
    g.createEdge(n[4], n[5]);
    // Blocks are triangle 0-1-2, triangle 2-3-4 and the bridge 4-5, with 3, 3 and 1 edges; sorting
    // makes the check ignore block order.
    EdgeGroup[] blocks = GraphConnectivity.biconnectedComponents(g);
    int[] sizes = new int[blocks.length];
    for (int i = 0; i < blocks.length; i++) {
      sizes[i] = blocks[i].size();
    }
    java.util.Arrays.sort(sizes);
    assertArrayEquals(new int[] {1, 3, 3}, sizes);
    // Node 2 joins the two triangles and node 4 joins the second triangle to the bridge.
    assertArrayEquals(new Node2[] {n[2], n[4]}, GraphConnectivity.ports(g));
  }

  @Test
  void topologicalOrderRespectsEveryEdge() {
    Graph g = new Graph();
    Node2[] n = nodes(g, 5);
    g.createEdge(n[3], n[1]);
    g.createEdge(n[1], n[0]);
    g.createEdge(n[4], n[0]);
    g.createEdge(n[3], n[4]);
    g.createEdge(n[2], n[2]);
    // The self-loop 2 -> 2 alone does not count as a cycle here.
    assertFalse(GraphChecker.hasCycle(g));
    int[] order = new int[5];
    TopologicalSort.fillOrder(g, order);
    for (EdgeCursor c = g.edges(); c.ok(); c.next()) {
      Edge e = c.edge();
      // Self-loops are skipped because no order can put a node before itself; order is indexed by
      // node index.
      assertTrue(e.isSelfLoop() || order[e.source().index()] < order[e.target().index()], "edge " + e);
    }
    NodeCollection reverse = TopologicalSort.allNodes(g);
    // Node 0 has no out-edges and heads the returned collection.
    assertSame(n[0], reverse.firstNode());

    // 0 -> 3 closes the cycle 3 -> 1 -> 0 -> 3.
    g.createEdge(n[0], n[3]);
    assertTrue(GraphChecker.hasCycle(g));
  }

  @Test
  void cyclesAreBrokenAtTheEdgesTheRulesPick() {
    // cycle 0 -> 1 -> 2 -> 0 and the chord 0 -> 2
    Graph g = new Graph();
    Node2[] n = nodes(g, 3);
    Edge a = g.createEdge(n[0], n[1]);
    Edge b = g.createEdge(n[1], n[2]);
    Edge c = g.createEdge(n[2], n[0]);
    Edge chord = g.createEdge(n[0], n[2]);

    // the depth-first search from node 0 comes back to it over 2 -> 0
    EdgeMap back = g.createEdgeMap();
    EdgeMarking.markSources(g, back);
    assertTrue(back.getBool(c));
    // The chord reaches node 2 after the search has already been there, so it is not a back edge.
    assertFalse(back.getBool(a) || back.getBool(b) || back.getBool(chord));

    // The expected group holds the three cycle edges in creation order and leaves out the chord.
    assertEquals(List.of(a, b, c), edges(EdgeMarking.sourceGroup(g, true)));

    // weighted: the heavy edge 2 -> 0 stays, and the two light edges into node 2 go instead
    EdgeMap weights = g.createEdgeMap();
    weights.setDouble(a, 1);
    weights.setDouble(b, 1);
    weights.setDouble(c, 10);
    weights.setDouble(chord, 1);
    EdgeMap marked = g.createEdgeMap();
    // The cycles are a-b-c and chord-c; dropping c costs 10, while b plus chord breaks both for 2
    // (a plus chord would also cost 2, and the test expects b).
    EdgeMarking.markPaths(g, marked, weights);
    assertTrue(marked.getBool(b) && marked.getBool(chord));
    assertFalse(marked.getBool(a) || marked.getBool(c));
    g.removeEdge(b);
    g.removeEdge(chord);
    // Only 0 -> 1 and 2 -> 0 remain, which form no cycle.
    assertTrue(GraphChecker.isAcyclic(g));
  }

  @Test
  void depthFirstSearchReportsTreeEdgesAndVisitsEveryNode() {
    Graph g = new Graph();
    Node2[] n = nodes(g, 4);
    Edge ab = g.createEdge(n[0], n[1]);
    Edge ac = g.createEdge(n[0], n[2]);
    Edge bc = g.createEdge(n[1], n[2]);
    final List visited = new ArrayList();
    final List finished = new ArrayList();
    final List tree = new ArrayList();
    DepthFirstSearch search = new DepthFirstSearch() {
      protected void visit(Node2 node, int number) {
        visited.add(node);
      }

      protected void postVisit(Node2 node, int number, int completion) {
        finished.add(node);
      }

      protected void visitEdge(Edge edge, Node2 node, boolean forward) {
        if (forward) {
          tree.add(edge);
        }
      }
    };
    // From node 1 only its out-edge 1 -> 2 leads on, so 2 finishes before 1; nodes 0 and 3 are
    // then started in node order, and the edges of 0 lead only to visited nodes, so bc is the
    // single tree edge.
    search.setDirected(true);
    search.start(g, n[1]);
    assertEquals(List.of(n[1], n[2], n[0], n[3]), visited);
    assertEquals(List.of(n[2], n[1], n[0], n[3]), finished);
    assertEquals(List.of(bc), tree);
    assertFalse(tree.contains(ab) || tree.contains(ac));
  }

  @Test
  void breadthFirstLayersAndReach() {
    // path 0 - 1 - 2 against the edge directions, and node 3 on its own
    Graph g = new Graph();
    Node2[] n = nodes(g, 4);
    g.createEdge(n[1], n[0]);
    g.createEdge(n[1], n[2]);
    IntMap layer = g.createNodeMap();
    // Layers ignore edge direction: 0 at layer 0, 1 at 1, 2 at 2; node 3 cannot be reached and its
    // entry reads 0.
    NodeCollection[] layers = Traversal.sort(g, new NodeCollection(n[0]), layer);
    assertEquals(3, layers.length);
    assertArrayEquals(new int[] {0, 1, 2, 0},
        new int[] {layer.getInt(n[0]), layer.getInt(n[1]), layer.getInt(n[2]), layer.getInt(n[3])});

    // along out-edges only, from node 1, one step deep
    assertEquals(3, Traversal.newCollection(g, new NodeCollection(n[1]), 1).size());
    // Node 0 has no out-edges, so any depth yields only itself.
    assertEquals(1, Traversal.newCollection(g, new NodeCollection(n[0]), 5).size());
  }

  @Test
  void treeRootHeightsAndDepths() {
    Graph g = new Graph();
    Node2[] n = nodes(g, 4);
    g.createEdge(n[1], n[0]);
    g.createEdge(n[1], n[2]);
    g.createEdge(n[2], n[3]);
    assertTrue(TreeUtil.isTree(g));
    assertSame(n[1], TreeUtil.getRoot(g));
    IntMap height = g.createNodeMap();
    // Heights count nodes on the longest path down: leaf 0 gets 1 and root 1 gets 3 through 1 -> 2
    // -> 3.
    assertEquals(3, TreeUtil.assignLayers(g, height));
    assertEquals(3, height.getInt(n[1]));
    assertEquals(1, height.getInt(n[0]));
    IntMap depth = g.createNodeMap();
    // Depth counts edges from the root: 1 -> 2 -> 3 gives 2.
    TreeUtil.labelNodes(g, depth);
    assertEquals(2, depth.getInt(n[3]));

    // 3 -> 2 gives node 2 a second in-edge
    g.reverseEdge(g.lastEdge());
    assertFalse(TreeUtil.isTree(g));
    assertFalse(TreeUtil.isValid(g));
  }

  @Test
  void ranksKeepMinimumLengthsAtLeastWeightedLength() {
    // chain 0 -> 1 -> 2 -> 3 with lengths 1, 1, 2, and node 4 -> 3 with length 1: the longest-path
    // ranking puts 4 at 0, the optimum moves it down next to 3
    Graph g = new Graph();
    Node2[] n = nodes(g, 6);
    EdgeMap weight = g.createEdgeMap();
    EdgeMap length = g.createEdgeMap();
    Edge[] e = {g.createEdge(n[0], n[1]), g.createEdge(n[1], n[2]), g.createEdge(n[2], n[3]),
        g.createEdge(n[4], n[3])};
    int[] lengths = {1, 1, 2, 1};
    for (int i = 0; i < e.length; i++) {
      weight.setInt(e[i], 1);
      length.setInt(e[i], lengths[i]);
    }
    IntMap rank = g.createNodeMap();
    // Ranks 0, 1, 2, 4 for the chain and 3 for node 4 give spans 1, 1, 2 and 1, which sum to 5
    // with weight 1 each.
    assertEquals(5, RankSolver.solve(g, rank, weight, length));
    int total = 0;
    for (int i = 0; i < e.length; i++) {
      int span = rank.getInt(e[i].target()) - rank.getInt(e[i].source());
      assertTrue(span >= lengths[i]);
      total += span;
    }
    assertEquals(5, total);
    assertEquals(3, rank.getInt(n[4]));
    // Node 5 has no edges and keeps rank 0.
    assertEquals(0, rank.getInt(n[5]));

    // without maps every edge has length 1 and weight 1
    IntMap plain = g.createNodeMap();
    // With unit lengths the chain ranks are 0, 1, 2, 3; node 4 sits one below 3 at rank 2, and the
    // spans sum to 4.
    assertEquals(4, RankSolver.solve(g, plain, null, null, 1000));
    assertEquals(2, plain.getInt(n[4]));

    // 3 -> 0 closes the cycle 0 -> 1 -> 2 -> 3 -> 0, which the solver rejects.
    g.createEdge(n[3], n[0]);
    assertTrue(GraphChecker.check(g));
    assertThrows(IllegalArgumentException.class, () -> RankSolver.solve(g, rank, weight, length));
  }

  @Test
  void partitionsStayWithinBounds() {
    // a path of six nodes and a separate pair
    Graph g = new Graph();
    Node2[] n = nodes(g, 8);
    for (int i = 0; i < 5; i++) {
      g.createEdge(n[i], n[i + 1]);
    }
    g.createEdge(n[6], n[7]);
    IntMap part = g.createNodeMap();
    // The six-node path splits into two parts and the pair forms a third.
    assertEquals(3, PartitionAssigner.assign(g, part, false, 3, 10, null));
    // the path splits into its first and second half
    assertEquals(part.getInt(n[0]), part.getInt(n[2]));
    assertEquals(part.getInt(n[3]), part.getInt(n[5]));
    assertTrue(part.getInt(n[2]) != part.getInt(n[3]));

    assertEquals(1, PartitionAssigner.assign(g, part, false, 0, 1, null));
    // The two calls differ only in the boolean, which moves the count from 1 to 2.
    assertEquals(2, PartitionAssigner.assign(g, part, true, 0, 1, null));
  }

  @Test
  void cancelHandleIsSharedAndRecordsInterrupts() {
    Graph source = new Graph();
    Graph copy = new Graph();
    SightCache.copy(source, copy);
    SightCache handle = SightCache.of(copy);
    // A handle created for the source is the same object as the one found for its copy.
    assertSame(SightCache.create(source), handle);
    assertTrue(handle.isEmpty());

    // The interrupt is set before commit, and commit leaves it set; Thread.interrupted then clears
    // it again, so the flag does not leak into other tests.
    Thread.currentThread().interrupt();
    handle.commit();
    assertTrue(Thread.interrupted());
    assertTrue(handle.isCancelled());
    // reset clears the cancelled state the interrupt caused.
    handle.reset();
    assertFalse(handle.isCancelled());
  }
}
