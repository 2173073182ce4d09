package layout.hierarchic.sameLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.layout.DefaultGraphLayout;
import app.layout2.BfsLayerer;
import app.layout2.ConstraintLayering;

public class HierarchicTest {
  static final double EPS = 1e-9;

  /**
   * Adds nodes of 40 x 30 at the origin.
   */
  public static Node2[] nodes(DefaultGraphLayout graph, int count) {
    Node2[] nodes = new Node2[count];
    for (int i = 0; i < count; i++) {
      nodes[i] = graph.createNode();
      graph.setSize(nodes[i], 40, 30);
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
      Edge e = ec.edge();
      PointList path = graph.getEdgePathWithEnds(e);
      assertTrue(onBorder(graph.getNodeRect(e.source()), path.first()), e + " " + path);
      assertTrue(onBorder(graph.getNodeRect(e.target()), path.last()), e + " " + path);
    }
  }

  private static boolean onBorder(DoubleRect box, Point2D2 p) {
    boolean inside = p.getX() >= box.x - EPS && p.getX() <= box.getMaxX() + EPS
        && p.getY() >= box.y - EPS && p.getY() <= box.getMaxY() + EPS;
    return inside && (Math.abs(p.getX() - box.x) < EPS || Math.abs(p.getX() - box.getMaxX()) < EPS
        || Math.abs(p.getY() - box.y) < EPS || Math.abs(p.getY() - box.getMaxY()) < EPS);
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

  @Test
  void aSameLayerEdgePassesOverItsLayer() {
    // a breadth-first layering from a puts b and c into one layer
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2[] n = nodes(graph, 3);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[0], n[2]);
    Edge inLayer = graph.createEdge(n[1], n[2]);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setNodeAction(new LayeredPlacer(new BfsLayerer()));
    layouter.doLayout(graph);

    assertDrawing(graph, 20);
    Point2D2[] path = graph.getEdgePathWithEnds(inLayer).toArray();
    assertEquals(4, path.length);
    assertEquals(graph.getY(n[1]) - 20, path[1].getY(), EPS);
    assertEquals(path[1].getY(), path[2].getY(), EPS);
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
