package layout.hierarchic.sameLayer;

import static app.layout.Drawings.assertApart;
import static app.layout.Drawings.assertEndsOnBorder;
import static app.layout.Drawings.node;
import static app.layout.Drawings.onBorder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.NodeCursor;
import app.graph.Node2;
import app.layout.DefaultGraphLayout;
import app.layout.FixableFlag;
import app.layout.Keys;
import app.layout.Port;
import app.layout.PortConstraintKeys;
import app.layout2.BfsLayerer;
import app.layout2.ConstraintLayering;
import app.util.ForwardingMap;
import layout.group.GroupingDataKeys;

public class HierarchicTest {
  static final double EPS = 1e-9;

  /**
   * Adds nodes of 40 x 30 at the origin.
   */
  public static Node2[] nodes(DefaultGraphLayout graph, int count) {
    Node2[] nodes = new Node2[count];
    for (int i = 0; i < count; i++) {
      nodes[i] = node(graph);
    }
    return nodes;
  }

  /**
   * Asserts what every layered drawing keeps: two nodes of a layer (one center y) are at least the
   * node distance apart, nodes of different layers are apart vertically, and every path starts on
   * the border of its source and ends on the border of its target.
   */
  public static void assertDrawing(DefaultGraphLayout graph, double nodeDistance) {
    Node2[] nodes = graph.getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      for (int j = i + 1; j < nodes.length; j++) {
        DoubleRect a = graph.getNodeRect(nodes[i]);
        DoubleRect b = graph.getNodeRect(nodes[j]);
        if (Math.abs(graph.getCenterY(nodes[i]) - graph.getCenterY(nodes[j])) < EPS) {
          double gap = Math.max(b.x - a.getMaxX(), a.x - b.getMaxX());
          assertTrue(gap >= nodeDistance - EPS, a + " " + b);
        } else {
          assertTrue(a.getMaxY() < b.y || b.getMaxY() < a.y, a + " " + b);
        }
      }
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertEndsOnBorder(graph, ec.edge(), EPS);
    }
  }

  /**
   * a -> b, a -> c, b -> d, c -> d and a -> d, which spans two layers.
   */
  private static DefaultGraphLayout diamond() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 4);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[0], n[2]);
    graph.createEdge(n[1], n[3]);
    graph.createEdge(n[2], n[3]);
    graph.createEdge(n[0], n[3]);
    return graph;
  }

  @Test
  void aDagIsDrawnInLayersWithEdgesDownwards() {
    DefaultGraphLayout graph = diamond();
    new HierarchicLayouter().doLayout(graph);

    assertDrawing(graph, 20);
    Node2[] n = graph.getNodeArray();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      assertTrue(graph.getCenterY(e.source()) < graph.getCenterY(e.target()), e.toString());
      // out-edges leave at the bottom and in-edges enter at the top
      assertEquals(graph.getNodeRect(e.source()).getMaxY(), graph.getEdgePathWithEnds(e).first().getY(), EPS);
      assertEquals(graph.getY(e.target()), graph.getEdgePathWithEnds(e).last().getY(), EPS);
    }
    assertEquals(graph.getCenterY(n[1]), graph.getCenterY(n[2]), EPS);
    // layers 40 apart; the long edge bends once, in the middle layer
    assertEquals(70, graph.getY(n[1]) - graph.getY(n[0]), EPS);
    Point2D2[] longEdge = graph.getEdgePathWithEnds(graph.lastEdge()).toArray();
    assertEquals(3, longEdge.length);
    assertEquals(graph.getCenterY(n[1]), longEdge[1].getY(), EPS);
  }

  @Test
  void cyclesKeepTheirDirectionAndOrthogonalPathsTurnInTheChannels() {
    DefaultGraphLayout graph = diamond();
    Node2[] n = graph.getNodeArray();
    Edge back = graph.createEdge(n[3], n[0]);
    Edge loop = graph.createEdge(n[1], n[1]);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setOrthogonal(true);
    layouter.setNodeDistance(30);
    layouter.doLayout(graph);

    assertDrawing(graph, 30);
    assertTrue(back.source() == n[3] && back.target() == n[0]);
    assertTrue(graph.getCenterY(n[3]) > graph.getCenterY(n[0]));
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Point2D2[] path = graph.getEdgePathWithEnds(ec.edge()).toArray();
      for (int i = 1; i < path.length; i++) {
        assertTrue(Math.abs(path[i].getX() - path[i - 1].getX()) < EPS
            || Math.abs(path[i].getY() - path[i - 1].getY()) < EPS, ec.edge() + " " + path[i]);
      }
    }
    // horizontal segments run halfway between two layers
    double channel = (graph.getNodeRect(n[0]).getMaxY() + graph.getY(n[1])) / 2;
    Point2D2[] path = graph.getEdgePathWithEnds(graph.getNodeArray()[0].firstOutEdge()).toArray();
    assertTrue(path.length == 2 || Math.abs(path[1].getY() - channel) < EPS);
    assertTrue(graph.getEdgePathWithEnds(loop).toArray().length > 2);
  }

  /**
   * True when the segment from p to q runs through the inside of the box.
   */
  static boolean crosses(DoubleRect box, Point2D2 p, Point2D2 q) {
    for (int i = 0; i <= 100; i++) {
      double x = p.getX() + (q.getX() - p.getX()) * i / 100;
      double y = p.getY() + (q.getY() - p.getY()) * i / 100;
      if (x > box.x + EPS && x < box.getMaxX() - EPS && y > box.y + EPS && y < box.getMaxY() - EPS) {
        return true;
      }
    }
    return false;
  }

  @Test
  void aSameLayerEdgeRunsBelowItsLayerPastTheNodesBetween() {
    // a breadth-first layering from a puts b, c and d into one layer; b -> d passes c
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 4);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[0], n[2]);
    graph.createEdge(n[0], n[3]);
    Edge inLayer = graph.createEdge(n[1], n[3]);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setNodeAction(new LayeredPlacer(new BfsLayerer()));
    layouter.doLayout(graph);

    assertDrawing(graph, 20);
    assertTrue(graph.getX(n[1]) < graph.getX(n[2]) && graph.getX(n[2]) < graph.getX(n[3]));
    Point2D2[] path = graph.getEdgePathWithEnds(inLayer).toArray();
    assertEquals(4, path.length);
    // the in-edges take the top sides, so the edge leaves and enters at the bottom
    double bottom = graph.getNodeRect(n[1]).getMaxY();
    assertEquals(bottom, path[0].getY(), EPS);
    assertEquals(bottom, path[3].getY(), EPS);
    assertTrue(path[1].getY() > bottom && path[1].getY() == path[2].getY());
    for (int i = 1; i < path.length; i++) {
      assertTrue(!crosses(graph.getNodeRect(n[2]), path[i - 1], path[i]), path[i].toString());
    }
  }

  @Test
  void aSameLayerLeafJoinsItsPartnersLayer() {
    // a -> b -> c, a -> e, and the leaf d on b, whose edge is a same-layer candidate
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 5);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[1], n[2]);
    graph.createEdge(n[0], n[4]);
    final Edge leaf = graph.createEdge(n[1], n[3]);
    graph.addDataProvider(HierarchicLayouter.SAME_LAYER_CANDIDATE_KEY, new ForwardingMap() {
      public boolean getBool(Object edge) {
        return edge == leaf;
      }
    });
    new HierarchicLayouter().doLayout(graph);

    assertDrawing(graph, 20);
    assertEquals(graph.getCenterY(n[1]), graph.getCenterY(n[3]), EPS);
    // right beside b: nothing lies between them
    double left = Math.min(graph.getNodeRect(n[1]).getMaxX(), graph.getNodeRect(n[3]).getMaxX());
    double right = Math.max(graph.getX(n[1]), graph.getX(n[3]));
    for (int i = 0; i < 5; i++) {
      assertTrue(graph.getCenterY(n[i]) != graph.getCenterY(n[1]) || graph.getX(n[i]) + EPS < left
          || graph.getNodeRect(n[i]).getMaxX() - EPS > right || i == 1 || i == 3);
    }
    assertTrue(graph.getY(n[2]) > graph.getNodeRect(n[1]).getMaxY());
    // the edge runs straight from the side of the one to the side of the other
    Point2D2[] path = graph.getEdgePathWithEnds(leaf).toArray();
    for (int i = 0; i < path.length; i++) {
      assertEquals(graph.getCenterY(n[1]), path[i].getY(), EPS);
    }

    // a layer constraint that keeps the leaf below b wins over the mark
    ConstraintFactory layers = ConstraintLayering.createKey(graph);
    layers.addPairIndexed(n[1], n[3], 1);
    new HierarchicLayouter().doLayout(graph);
    assertTrue(graph.getY(n[3]) > graph.getNodeRect(n[1]).getMaxY());
    layers.clear();

    // without the mark the leaf goes into the layer below b
    graph.removeDataProvider(HierarchicLayouter.SAME_LAYER_CANDIDATE_KEY);
    new HierarchicLayouter().doLayout(graph);
    assertEquals(graph.getCenterY(n[2]), graph.getCenterY(n[3]), EPS);
  }

  @Test
  void aSameLayerLeafJoinsItsPartnerWhenTheNodesHaveKeys() {
    // the leaf d on b, kept in b's layer by a constraint on the keys; a -> b, a -> c and x -> y
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 6);
    final Edge leaf = graph.createEdge(n[1], n[2]);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[0], n[5]);
    graph.createEdge(n[3], n[4]);
    graph.addDataProvider(HierarchicLayouter.SAME_LAYER_CANDIDATE_KEY, new ForwardingMap() {
      public boolean getBool(Object edge) {
        return edge == leaf;
      }
    });
    final Map keys = new HashMap();
    for (int i = 0; i < n.length; i++) {
      keys.put(n[i], "n" + i);
    }
    ForwardingMap ids = new ForwardingMap() {
      public Object get(Object node) {
        return keys.get(node);
      }
    };
    graph.addDataProvider(Keys.GROUP_KEY, ids);
    graph.addDataProvider(Keys.NODE_ID_KEY, ids);
    ConstraintLayering.createKey(graph).addConstraint(keys.get(n[2]), keys.get(n[1]));
    new HierarchicLayouter().doLayout(graph);

    assertDrawing(graph, 20);
    // right beside b, the edge straight from the side of the one to the side of the other
    Point2D2[] path = graph.getEdgePathWithEnds(leaf).toArray();
    for (int i = 0; i < path.length; i++) {
      assertEquals(graph.getCenterY(n[1]), path[i].getY(), EPS);
    }
    assertEquals(graph.getCenterY(n[1]), graph.getCenterY(n[2]), EPS);
  }

  @Test
  void edgesWithAGroupIdShareTheirFirstAndLastSegments() {
    // a -> b, a -> c, a -> d grouped at a, and a -> d, e -> d grouped at d
    DefaultGraphLayout graph = new DefaultGraphLayout();
    final Node2[] n = nodes(graph, 5);
    Edge[] fromA = {graph.createEdge(n[0], n[1]), graph.createEdge(n[0], n[2]), graph.createEdge(n[0], n[3])};
    Edge fromE = graph.createEdge(n[4], n[3]);
    graph.addDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY, new ForwardingMap() {
      public Object get(Object edge) {
        return ((Edge) edge).source() == n[0] ? "a" : null;
      }
    });
    graph.addDataProvider(PortConstraintKeys.TARGET_GROUP_KEY, new ForwardingMap() {
      public Object get(Object edge) {
        return ((Edge) edge).target() == n[3] ? "d" : null;
      }
    });
    new HierarchicLayouter().doLayout(graph);

    assertEquals(5, graph.nodeCount());
    assertEquals(4, graph.edgeCount());
    Point2D2[] first = graph.getEdgePathWithEnds(fromA[0]).toArray();
    for (int i = 0; i < fromA.length; i++) {
      Point2D2[] path = graph.getEdgePathWithEnds(fromA[i]).toArray();
      assertTrue(onBorder(graph.getNodeRect(n[0]), path[0], EPS));
      assertEquals(first[0], path[0]);
      assertEquals(first[1], path[1]);
      assertTrue(onBorder(graph.getNodeRect(fromA[i].target()), path[path.length - 1], EPS));
    }
    Point2D2[] toD = graph.getEdgePathWithEnds(fromA[2]).toArray();
    Point2D2[] fromEToD = graph.getEdgePathWithEnds(fromE).toArray();
    assertEquals(toD[toD.length - 1], fromEToD[fromEToD.length - 1]);
    assertEquals(toD[toD.length - 2], fromEToD[fromEToD.length - 2]);
    assertTrue(first[1].getY() > graph.getNodeRect(n[0]).getMaxY());
  }

  /**
   * Makes n[0] a group node that holds n[1] and n[2]; the returned map of parents takes further
   * members, and the nodes it maps to are groups.
   */
  private static Map groupFirstTwo(DefaultGraphLayout graph, Node2[] n) {
    final Map parents = new HashMap();
    parents.put(n[1], n[0]);
    parents.put(n[2], n[0]);
    graph.addDataProvider(GroupingDataKeys.NODE_ID_KEY, new ForwardingMap() {
      public Object get(Object node) {
        return node;
      }
    });
    graph.addDataProvider(GroupingDataKeys.PARENT_ID_KEY, new ForwardingMap() {
      public Object get(Object node) {
        return parents.get(node);
      }
    });
    graph.addDataProvider(GroupingDataKeys.GROUP_KEY, new ForwardingMap() {
      public boolean getBool(Object node) {
        return parents.containsValue(node);
      }
    });
    return parents;
  }

  @Test
  void theContentOfAGroupTakesConsecutiveLayers() {
    // group g holds a -> b; c -> a, and c -> x -> y -> z -> b, which alone would put b four layers
    // below a
    DefaultGraphLayout graph = new DefaultGraphLayout();
    final Node2[] n = nodes(graph, 7);
    groupFirstTwo(graph, n);
    graph.createEdge(n[1], n[2]);
    graph.createEdge(n[3], n[1]);
    graph.createEdge(n[3], n[4]);
    graph.createEdge(n[4], n[5]);
    graph.createEdge(n[5], n[6]);
    graph.createEdge(n[6], n[2]);
    new HierarchicLayouter().doLayout(graph);

    // a and b in consecutive layers, below z
    assertEquals(70, graph.getY(n[2]) - graph.getY(n[1]), EPS);
    assertTrue(graph.getY(n[1]) > graph.getY(n[6]));
    DoubleRect group = graph.getNodeRect(n[0]);
    for (int i = 1; i <= 2; i++) {
      DoubleRect member = graph.getNodeRect(n[i]);
      assertTrue(group.x < member.x && member.getMaxX() < group.getMaxX()
          && group.y < member.y && member.getMaxY() < group.getMaxY());
    }

    // without groups b goes right below z, layers away from a
    graph.removeDataProvider(GroupingDataKeys.GROUP_KEY);
    new HierarchicLayouter().doLayout(graph);
    assertTrue(graph.getY(n[2]) - graph.getY(n[1]) > 70 + EPS);
  }

  @Test
  void nodesOutsideAGroupKeepOffItsBox() {
    // group g holds a -> b, b wide; r -> a and the chains r -> p -> q and r -> s -> t outside
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 8);
    groupFirstTwo(graph, n);
    graph.setSize(n[2], 200, 30);
    graph.createEdge(n[3], n[1]);
    graph.createEdge(n[1], n[2]);
    for (int i = 4; i < 8; i += 2) {
      graph.createEdge(n[3], n[i]);
      graph.createEdge(n[i], n[i + 1]);
    }
    new HierarchicLayouter().doLayout(graph);

    DoubleRect group = graph.getNodeRect(n[0]);
    for (int i = 3; i < 8; i++) {
      assertFalse(DoubleRect.intersects(group, graph.getNodeRect(n[i])), group + " " + graph.getNodeRect(n[i]));
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertEndsOnBorder(graph, ec.edge(), EPS);
    }

    // with p in group h2 in group h, the box of h keeps off the box of g
    Map parents = groupFirstTwo(graph, n);
    Node2 h2 = node(graph);
    Node2 h = node(graph);
    parents.put(n[4], h2);
    parents.put(h2, h);
    new HierarchicLayouter().doLayout(graph);
    assertFalse(DoubleRect.intersects(graph.getNodeRect(n[0]), graph.getNodeRect(h)));
  }

  @Test
  void noNodeOutsideAGroupOverlapsItsBoxOnRandomGraphs() {
    Random random = new Random(19);
    for (int run = 0; run < 20; run++) {
      // groups g (n[0]), h (n[3]) and k (n[4]), h and k nested at random; the other nodes in a
      // group or none at random, and edges from earlier to later ones
      DefaultGraphLayout graph = new DefaultGraphLayout();
      Node2[] n = nodes(graph, 14);
      Map parents = groupFirstTwo(graph, n);
      Node2[] groups = {null, n[0], n[3], n[4]};
      for (int i = 3; i < n.length; i++) {
        Node2 parent = i == 5 || i == 6 ? groups[i - 3] : groups[random.nextInt(Math.min(i - 1, 4))];
        if (parent != null) {
          parents.put(n[i], parent);
        }
        if (i > 4) {
          graph.setSize(n[i], 20 + random.nextInt(60), 20 + random.nextInt(30));
        }
      }
      for (int i = 1; i < n.length; i++) {
        for (int j = i + 1; j < n.length; j++) {
          if (!parents.containsValue(n[i]) && !parents.containsValue(n[j]) && random.nextInt(4) == 0) {
            graph.createEdge(n[i], n[j]);
          }
        }
      }
      new HierarchicLayouter().doLayout(graph);

      // every node that is not the group, in it or round it keeps off the box of the group; boxes
      // that touch are apart
      for (int g = 1; g < groups.length; g++) {
        DoubleRect group = graph.getNodeRect(groups[g]);
        DoubleRect box = new DoubleRect(group.x + EPS, group.y + EPS, group.width - 2 * EPS, group.height - 2 * EPS);
        for (int i = 0; i < n.length; i++) {
          boolean related = false;
          for (Object a = n[i]; a != null && !related; a = parents.get(a)) {
            related = a == groups[g];
          }
          for (Object a = groups[g]; a != null && !related; a = parents.get(a)) {
            related = a == n[i];
          }
          assertTrue(related || !DoubleRect.intersects(box, graph.getNodeRect(n[i])),
              "run " + run + ": " + box + " " + graph.getNodeRect(n[i]));
        }
      }
    }
  }

  @Test
  void onAGridNoNodeOutsideAGroupOverlapsItsBox() {
    // groups g (n[0]) holding n[1], n[2] and n[5], and h (n[2]) holding n[3], n[4] and n[6]; n[9]
    // lies in no group and shares the first layer with the members of h
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 12);
    Map parents = groupFirstTwo(graph, n);
    parents.put(n[5], n[0]);
    parents.put(n[3], n[2]);
    parents.put(n[4], n[2]);
    parents.put(n[6], n[2]);
    int[][] sizes = {{57, 16}, {61, 15}, {25, 31}, {61, 18}, {22, 21}, {40, 35}, {56, 24}, {45, 38},
        {28, 21}, {37, 45}, {20, 30}, {30, 28}};
    for (int i = 0; i < n.length; i++) {
      graph.setSize(n[i], sizes[i][0], sizes[i][1]);
    }
    int[][] edges = {{3, 5}, {3, 7}, {4, 5}, {4, 6}, {4, 8}, {4, 10}, {4, 11}, {5, 7}, {6, 11}, {9, 11}};
    for (int i = 0; i < edges.length; i++) {
      graph.createEdge(n[edges[i][0]], n[edges[i][1]]);
    }
    final GridSupport grid = new GridSupport(25, (byte) 0, 0);
    graph.addDataProvider(GridSupport.GRID_SUPPORT_KEY, new ForwardingMap() {
      public Object get(Object key) {
        return grid;
      }
    });
    new HierarchicLayouter().doLayout(graph);

    // every node but the groups lies on the grid; n[1] and n[5] keep off the box of h, and the
    // nodes from n[7] on off both boxes
    DoubleRect g = graph.getNodeRect(n[0]);
    DoubleRect h = graph.getNodeRect(n[2]);
    for (int i = 1; i < n.length; i++) {
      if (i != 2) {
        assertEquals(0, graph.getX(n[i]) % 25, EPS);
        assertEquals(0, graph.getY(n[i]) % 25, EPS);
      }
      if (i == 1 || i == 5 || i >= 7) {
        assertFalse(DoubleRect.intersects(h, graph.getNodeRect(n[i])), h + " " + graph.getNodeRect(n[i]));
      }
      if (i >= 7) {
        assertFalse(DoubleRect.intersects(g, graph.getNodeRect(n[i])), g + " " + graph.getNodeRect(n[i]));
      }
    }
  }

  @Test
  void backEdgesLoopFromTheBottomOfTheirSourceToTheTopOfTheirTarget() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 3);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[1], n[2]);
    final Edge back = graph.createEdge(n[2], n[0]);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setBackLoopRouting(true);
    layouter.setOrthogonal(true);
    layouter.doLayout(graph);

    assertDrawing(graph, 20);
    assertTrue(back.source() == n[2] && graph.getY(n[2]) > graph.getY(n[0]));
    Point2D2[] path = graph.getEdgePathWithEnds(back).toArray();
    assertEquals(graph.getNodeRect(n[2]).getMaxY(), path[0].getY(), EPS);
    assertEquals(graph.getY(n[0]), path[path.length - 1].getY(), EPS);
    for (int i = 1; i < path.length; i++) {
      for (int k = 0; k < 3; k++) {
        assertTrue(!crosses(graph.getNodeRect(n[k]), path[i - 1], path[i]));
      }
    }

    // a candidate for any side (255) at both ends keeps that route
    final List anySide = Collections.singletonList(Port.ofSide(255));
    ForwardingMap candidates = new ForwardingMap() {
      public Object get(Object edge) {
        return edge == back ? anySide : null;
      }
    };
    graph.addDataProvider(Port.SOURCE_KEY, candidates);
    graph.addDataProvider(Port.TARGET_KEY, candidates);
    layouter.doLayout(graph);
    assertEquals(graph.getNodeRect(n[2]).getMaxY(), graph.getEdgePathWithEnds(back).first().getY(), EPS);
    assertEquals(graph.getY(n[0]), graph.getEdgePathWithEnds(back).last().getY(), EPS);

    // a second back edge from the source, to the middle node, loops inside the first, so that
    // they do not cross, whatever graph object holds them
    for (int i = 0; i < 8; i++) {
      DefaultGraphLayout cycle = new DefaultGraphLayout();
      Node2[] m = nodes(cycle, 3);
      cycle.createEdge(m[0], m[1]);
      cycle.createEdge(m[1], m[2]);
      Edge outer = cycle.createEdge(m[2], m[0]);
      Edge inner = cycle.createEdge(m[2], m[1]);
      layouter.doLayout(cycle);
      assertTrue(cycle.getEdgePathWithEnds(inner).toArray()[2].getX() < cycle.getEdgePathWithEnds(outer).toArray()[2].getX());
    }

    // without back-loop routing the edge leaves at the top of its source
    layouter.setBackLoopRouting(false);
    layouter.doLayout(graph);
    assertEquals(graph.getY(n[2]), graph.getEdgePathWithEnds(back).first().getY(), EPS);

    // a constraint to the left side of the source holds at the source, the lowest node
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, new ForwardingMap() {
      public Object get(Object edge) {
        return edge == back ? FixableFlag.of((byte) 8) : null;
      }
    });
    layouter.doLayout(graph);
    assertEquals(graph.getX(n[2]), graph.getEdgePathWithEnds(back).first().getX(), EPS);
    graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);

    // with back-loop routing, a candidate for the top of the source: the edge leaves its source
    // at the top and still enters its target at the top
    final List top = Collections.singletonList(Port.ofSide(1));
    graph.addDataProvider(Port.SOURCE_KEY, new ForwardingMap() {
      public Object get(Object edge) {
        return edge == back ? top : null;
      }
    });
    layouter.setBackLoopRouting(true);
    layouter.doLayout(graph);
    assertDrawing(graph, 20);
    assertEquals(graph.getY(n[2]), graph.getEdgePathWithEnds(back).first().getY(), EPS);
    assertEquals(graph.getY(n[0]), graph.getEdgePathWithEnds(back).last().getY(), EPS);
  }

  @Test
  void aGridPutsTheNodesOnItsLines() {
    DefaultGraphLayout graph = diamond();
    // b and c, of different heights, share a layer
    Node2[] n = graph.getNodeArray();
    graph.setSize(n[0], 30, 20);
    graph.setSize(n[1], 50, 30);
    graph.setSize(n[2], 40, 40);
    graph.setSize(n[3], 30, 30);
    final GridSupport grid = new GridSupport(25, (byte) 0, 0);
    graph.addDataProvider(GridSupport.GRID_SUPPORT_KEY, new ForwardingMap() {
      public Object get(Object key) {
        return grid;
      }
    });
    new HierarchicLayouter().doLayout(graph);

    // the corner of every node lies on the grid, the layers stay apart
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      assertEquals(0, graph.getX(nc.node()) % 25, EPS);
      assertEquals(0, graph.getY(nc.node()) % 25, EPS);
    }
    assertApart(graph, n);
    assertTrue(graph.getNodeRect(n[0]).getMaxY() < Math.min(graph.getY(n[1]), graph.getY(n[2])));
    assertTrue(Math.max(graph.getNodeRect(n[1]).getMaxY(), graph.getNodeRect(n[2]).getMaxY()) < graph.getY(n[3]));
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertEndsOnBorder(graph, ec.edge(), EPS);
    }
    assertEquals(23, new GridSupport(0, (byte) 0, 0).ceilToGrid(23), EPS);
    assertEquals(-50, grid.floorToGrid(-26), EPS);
  }

  @Test
  void aLeftToRightLayoutIsTheTopToBottomOneTurned() {
    DefaultGraphLayout down = diamond();
    DefaultGraphLayout right = diamond();
    for (NodeCursor nc = down.nodes(); nc.ok(); nc.next()) {
      down.setSize(nc.node(), 30, 30);
    }
    for (NodeCursor nc = right.nodes(); nc.ok(); nc.next()) {
      right.setSize(nc.node(), 30, 30);
    }
    new HierarchicLayouter().doLayout(down);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setOrientation((byte) 1);
    layouter.doLayout(right);

    Node2[] d = down.getNodeArray();
    Node2[] r = right.getNodeArray();
    for (int i = 0; i < d.length; i++) {
      assertEquals(down.getCenterY(d[i]), right.getCenterX(r[i]), EPS);
      assertEquals(-down.getCenterX(d[i]), right.getCenterY(r[i]), EPS);
    }
    // the layers run from left to right
    assertTrue(right.getX(r[1]) > right.getNodeRect(r[0]).getMaxX());
  }

  @Test
  void theEdgesOfABusLeaveItsRootAtOnePointAfterTheNodesBeforeIt() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    final Node2[] n = nodes(graph, 5);
    graph.setSize(n[0], 120, 30);
    for (int i = 1; i < 5; i++) {
      graph.createEdge(n[0], n[i]);
    }
    final BusDescriptor bus = new BusDescriptor();
    bus.setMaxNodesBefore(1);
    bus.setMaxNodesAfter(3);
    graph.addDataProvider(HierarchicLayouter.BUS_DESCRIPTOR_KEY, new ForwardingMap() {
      public Object get(Object node) {
        return node == n[0] ? bus : null;
      }
    });
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setOrthogonal(true);
    layouter.doLayout(graph);

    assertDrawing(graph, 20);
    double[] xs = new double[4];
    Point2D2 start = graph.getEdgePathWithEnds(n[0].firstOutEdge()).first();
    int i = 0;
    for (EdgeCursor ec = n[0].outEdges(); ec.ok(); ec.next()) {
      assertEquals(start, graph.getEdgePathWithEnds(ec.edge()).first());
      xs[i++] = graph.getCenterX(ec.edge().target());
    }
    java.util.Arrays.sort(xs);
    assertEquals((xs[0] + xs[1]) / 2, start.getX(), EPS);
    assertEquals(graph.getNodeRect(n[0]).getMaxY(), start.getY(), EPS);

    assertThrows(IllegalArgumentException.class, () -> bus.setMaxNodesBefore(-1));
    assertEquals(1, bus.getMaxNodesBefore());
  }

  @Test
  void componentsAreLayeredOneByOneAndMerged() {
    // a -> b -> c and the smaller component d -> e
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 5);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[1], n[2]);
    graph.createEdge(n[3], n[4]);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setNodeAction(new MergingLayerer(new LayeredPlacer(new BfsLayerer())));
    layouter.doLayout(graph);

    assertDrawing(graph, 20);
    assertEquals(graph.getY(n[0]), graph.getY(n[3]), EPS);
    assertEquals(graph.getY(n[1]), graph.getY(n[4]), EPS);

    // merged below one another, the smaller component first
    ComponentsMerger below = (g, context, source, target) -> {
      int start = target.size();
      new DefaultComponentsMerger().merge(g, context, source, new DefaultLayerList() {
        public int size() {
          return Math.max(0, target.size() - start);
        }

        public Layer getNode(int index) {
          return target.getNode(start + index);
        }

        public Layer insertNode(byte type, int index) {
          return target.insertNode(type, start + index);
        }
      });
    };
    layouter.setNodeAction(new MergingLayerer(new LayeredPlacer(new BfsLayerer()), below,
        (a, b) -> ((app.graph.NodeCollection) a).size() - ((app.graph.NodeCollection) b).size()));
    layouter.doLayout(graph);
    assertDrawing(graph, 20);
    assertTrue(graph.getY(n[3]) < graph.getY(n[4]) && graph.getY(n[4]) < graph.getY(n[0]));
    assertTrue(graph.getY(n[0]) < graph.getY(n[1]) && graph.getY(n[1]) < graph.getY(n[2]));

    // the layering parts must be there
    assertThrows(IllegalArgumentException.class, () -> new MergingLayerer(null));
    assertThrows(IllegalArgumentException.class, () -> new LayeredPlacer(null));
    assertThrows(IllegalArgumentException.class, () -> layouter.setNodeAction(null));
  }

  @Test
  void layerAndSequenceConstraintsAreKept() {
    // a -> b, a -> c, and d, e, f without edges
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 6);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[0], n[2]);
    ConstraintFactory layers = ConstraintLayering.createKey(graph);
    layers.addConstraint(n[1], n[3]);
    layers.addPairIndexed(n[0], n[4], 3);
    layers.addOrderedConstraint(n[5], Boolean.TRUE);
    SequenceConstraintsMementoKey sequence = new DefaultSequenceConstraintFactory(graph);
    sequence.addConstraint(n[2], n[1]);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.doLayout(graph);

    assertDrawing(graph, 20);
    assertEquals(graph.getCenterY(n[1]), graph.getCenterY(n[3]), EPS);
    assertEquals(graph.getCenterY(n[1]), graph.getCenterY(n[2]), EPS);
    assertTrue(graph.getX(n[2]) < graph.getX(n[1]));
    // e three layers below a: two layers 70 apart and an empty one that keeps 40 of room; f alone
    // above everything
    assertEquals(70 + 70 + 40, graph.getY(n[4]) - graph.getY(n[0]), EPS);
    for (int i = 0; i < 5; i++) {
      assertTrue(graph.getY(n[5]) < graph.getY(n[i]));
    }

    // the factories come off the graph again, and the next run goes without constraints
    layers.clear();
    sequence.clear();
    layouter.doLayout(graph);
    assertTrue(graph.getX(n[1]) < graph.getX(n[2]));
    assertEquals(graph.getY(n[0]), graph.getY(n[5]), EPS);
  }
}
