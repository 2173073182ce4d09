/*
 * Tests the graph model: the order of edges at a node through removal, reinsertion, rerouting and
 * reversal; how node and edge indices close up after removal; cursors that keep walking when their
 * current element is removed or moved; per-element maps and keyed data providers; and hiders that
 * take elements out and restore them. Each test builds a fresh Graph with nodes() and reads
 * cursors into lists with list() to compare orders.
 */
package app.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.util.GraphHider;
import app.util.SubgraphHider;

class GraphTest {
  /**
   * Creates the nodes in order, so n[i] is the i-th node of the graph.
   */
  private static Node2[] nodes(Graph g, int count) {
    Node2[] n = new Node2[count];
    for (int i = 0; i < count; i++) {
      n[i] = g.createNode();
    }
    return n;
  }

  /**
   * Collects current() until ok() turns false, so the list keeps the cursor's order and the cursor
   * ends exhausted.
   */
  private static List list(PointIterator c) {
    List result = new ArrayList();
    for (; c.ok(); c.next()) {
      result.add(c.current());
    }
    return result;
  }

  @Test
  void adjacencyKeepsOrderThroughRemoveReinsertAndChange() {
    Graph g = new Graph();
    Node2[] n = nodes(g, 4);
    Edge a = g.createEdge(n[0], n[1]);
    Edge b = g.createEdge(n[0], n[2]);
    Edge c = g.createEdge(n[3], n[0]);
    Edge d = g.createEdge(n[0], n[3]);
    // out-edges first, then in-edges
    assertEquals(List.of(a, b, d, c), list(n[0].edges()));
    assertEquals(List.of(n[1], n[2], n[3], n[3]), list(n[0].neighbors()));
    assertSame(a, n[0].firstEdge());
    assertSame(c, n[0].lastEdge());
    assertSame(d, n[0].getEdgeTo(n[3]));
    assertSame(c, n[0].getEdgeFrom(n[3]));

    // A removed edge still knows its ends, and reinsertion appends it after the remaining
    // out-edges rather than at its old place.
    g.removeEdge(b);
    assertEquals(List.of(a, d), list(n[0].outEdges()));
    assertEquals(0, n[2].degree());
    assertSame(n[2], b.target());
    g.reInsertEdge(b);
    assertEquals(List.of(a, d, b), list(n[0].outEdges()));

    // Moves a so that it runs from n[2] to n[1], taking it out of n[0]'s out-edges.
    g.changeEdge(a, n[2], n[1]);
    assertEquals(List.of(d, b), list(n[0].outEdges()));
    assertEquals(List.of(a), list(n[2].outEdges()));
    // Reversing c (n[3] to n[0]) appends it to n[0]'s out-edges and leaves n[0] with no in-edges.
    g.reverseEdge(c);
    assertEquals(List.of(d, b, c), list(n[0].outEdges()));
    assertEquals(0, n[0].inDegree());

    // a removed node takes its edges along; they come back one by one
    g.removeNode(n[3]);
    assertEquals(List.of(b), list(n[0].outEdges()));
    g.reInsertNode(n[3]);
    // The node goes back before its edge c.
    g.reInsertEdge(c);
    assertEquals(List.of(b, c), list(n[0].outEdges()));
    assertEquals(List.of(n[0]), list(n[3].predecessors()));
  }

  @Test
  void indicesStayCompactAfterRemoval() {
    Graph g = new Graph();
    Node2[] n = nodes(g, 4);
    Edge a = g.createEdge(n[0], n[1]);
    Edge b = g.createEdge(n[1], n[2]);
    Edge c = g.createEdge(n[2], n[3]);
    // Removing n[1] shifts the later nodes down by one (n[2] from 2 to 1, n[3] from 3 to 2) and
    // takes a and b with it, so c moves to edge index 0.
    g.removeNode(n[1]);
    assertEquals(0, n[0].index());
    assertEquals(1, n[2].index());
    assertEquals(2, n[3].index());
    assertEquals(0, c.index());
    assertEquals(1, g.edgeCount());
    // Reinserted elements take the next index at the end: n[1] gets 3, a gets 1, and b stays out.
    g.reInsertNode(n[1]);
    g.reInsertEdge(a);
    assertEquals(3, n[1].index());
    assertEquals(1, a.index());
    assertFalse(g.contains(b));
  }

  @Test
  void cursorGoesOnAfterRemovingItsCurrentElement() {
    Graph g = new Graph();
    Node2[] n = nodes(g, 5);
    List visited = new ArrayList();
    // Removing the current node does not end the walk: all five nodes are visited while n[0], n[2]
    // and n[4] are removed.
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      visited.add(nc.node());
      if (nc.node() != n[1] && nc.node() != n[3]) {
        g.removeNode(nc.node());
      }
    }
    assertEquals(List.of(n[0], n[1], n[2], n[3], n[4]), visited);
    assertEquals(List.of(n[1], n[3]), list(g.nodes()));

    // moving every out-edge of a node away while walking them
    Node2 hub = g.createNode();
    Edge e1 = g.createEdge(hub, n[1]);
    Edge e2 = g.createEdge(hub, n[3]);
    // Each changeEdge takes the current edge out of hub's out-edges, yet the cursor still reaches
    // e2, and both arrive at n[1] in walk order.
    for (EdgeCursor ec = hub.outEdges(); ec.ok(); ec.next()) {
      g.changeEdge(ec.edge(), n[1], ec.edge().target());
    }
    assertEquals(0, hub.outDegree());
    assertEquals(List.of(e1, e2), list(n[1].outEdges()));

    // Removing through the cursor drops the current entry of the copied list n[1], n[3], hub and
    // leaves hub.
    NodeCollection list = new NodeCollection(g.nodes());
    for (NodeCursor nc = list.nodes(); nc.ok(); nc.next()) {
      if (nc.node() != hub) {
        list.remove(nc);
      }
    }
    assertEquals(List.of(hub), list);
  }

  @Test
  void mapsKeepValuesPerElementAndProvidersAreFoundByKey() {
    Graph g = new Graph();
    Node2[] n = nodes(g, 2);
    Edge e = g.createEdge(n[0], n[1]);
    IntMap nodeMap = g.createNodeMap();
    EdgeMap edgeMap = g.createEdgeMap();
    nodeMap.setInt(n[0], 7);
    nodeMap.set(n[1], "b");
    edgeMap.setDouble(e, 2.5);
    // The edge map also takes a value keyed by a node.
    edgeMap.setBool(n[0], true);
    g.addDataProvider("weight", edgeMap);

    // Values survive removal and reinsertion of their elements; a node never set reads 0.
    g.removeNode(n[0]);
    g.reInsertNode(n[0]);
    g.reInsertEdge(e);
    assertEquals(7, nodeMap.getInt(n[0]));
    assertEquals("b", nodeMap.get(n[1]));
    assertEquals(0, nodeMap.getInt(g.createNode()));
    assertEquals(2.5, g.getDataProvider("weight").getDouble(e));
    assertTrue(g.getDataProvider("weight").getBool(n[0]));
    assertEquals(List.of("weight"), List.of(g.getDataProviderKeys()));

    g.removeDataProvider("weight");
    assertNull(g.getDataProvider("weight"));
    g.disposeEdgeMap(edgeMap);
    assertEquals(0, edgeMap.getDouble(e));
  }

  @Test
  void hiderRestoresNodesAndEdges() {
    Graph g = new Graph();
    Node2[] n = nodes(g, 3);
    Edge a = g.createEdge(n[0], n[1]);
    Edge b = g.createEdge(n[1], n[2]);
    Edge c = g.createEdge(n[2], n[0]);
    // Hiding n[1] hides a and b with it, and hiding c leaves no edge.
    GraphHider hider = new GraphHider(g);
    hider.hide(n[1]);
    hider.hide(c);
    assertEquals(2, g.nodeCount());
    assertEquals(0, g.edgeCount());
    hider.unhideEdge(c);
    assertEquals(List.of(c), list(g.edges()));

    // Restored nodes go to the end, so n[1] follows n[2], and its edges come back as b, a.
    hider.unhideAll();
    assertEquals(List.of(n[0], n[2], n[1]), list(g.nodes()));
    assertEquals(3, g.edgeCount());
    assertEquals(List.of(b, a), list(n[1].edges()));

    // one part at a time: selecting a part first brings back the previous one
    IntMap part = g.createNodeMap();
    part.setInt(n[0], 1);
    part.setInt(n[1], 0);
    part.setInt(n[2], 0);
    SubgraphHider slice = new SubgraphHider(g, part);
    // Part 0 leaves n[1] and n[2] with the edge b between them; selecting part 1 afterwards shows
    // only n[0].
    slice.select(Integer.valueOf(0));
    assertEquals(List.of(n[2], n[1]), list(g.nodes()));
    assertEquals(List.of(b), list(g.edges()));
    slice.select(Integer.valueOf(1));
    assertEquals(List.of(n[0]), list(g.nodes()));
    slice.restore();
    assertEquals(3, g.nodeCount());
    assertEquals(3, g.edgeCount());
  }
}
