package app.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.Node2;

/**
 * What the tests share: nodes of a size at a position, small graphs, paths from coordinates, and
 * the checks of a drawing (points, node boxes, path ends, orthogonal segments, overlaps).
 */
public final class Drawings {
  private static final double EPS = 1e-9;

  private Drawings() {
  }

  /**
   * A node of 40 x 30 at the origin.
   */
  public static Node2 node(DefaultGraphLayout graph) {
    Node2 node = graph.createNode();
    graph.setSize(node, 40, 30);
    return node;
  }

  /**
   * A node of 40 x 30 with its upper left corner at (x, y).
   */
  public static Node2 node(DefaultGraphLayout graph, double x, double y) {
    return node(graph, x, y, 40, 30);
  }

  /**
   * A node of the given size with its upper left corner at (x, y).
   */
  public static Node2 node(DefaultGraphLayout graph, double x, double y, double width, double height) {
    Node2 node = graph.createNode();
    graph.setSize(node, width, height);
    graph.setLocationXY(node, x, y);
    return node;
  }

  /**
   * A node of the given size centered at (x, y).
   */
  public static Node2 nodeAt(DefaultGraphLayout graph, double x, double y, double width, double height) {
    Node2 node = graph.createNode();
    graph.setSize(node, width, height);
    graph.setCenterXY(node, x, y);
    return node;
  }

  /**
   * Four nodes 40 x 30 with their upper left corners on the corners of a rectangle width x height,
   * in the order a (0, 0), b (width, 0), c (0, height), d (width, height), joined around it by the
   * straight edges a -> b, a -> c, b -> d and c -> d.
   */
  public static DefaultGraphLayout square(double width, double height) {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 a = node(graph, 0, 0);
    Node2 b = node(graph, width, 0);
    Node2 c = node(graph, 0, height);
    Node2 d = node(graph, width, height);
    graph.createEdge(a, b);
    graph.createEdge(a, c);
    graph.createEdge(b, d);
    graph.createEdge(c, d);
    return graph;
  }

  /**
   * The path through the points (x0, y0), (x1, y1), ...
   */
  public static PointList path(double... coordinates) {
    Point2D2[] points = new Point2D2[coordinates.length / 2];
    for (int i = 0; i < points.length; i++) {
      points[i] = new Point2D2(coordinates[2 * i], coordinates[2 * i + 1]);
    }
    return new PointList(points);
  }

  public static String pathOf(AbstractGraphLayout graph, Edge edge) {
    return graph.getEdgePathWithEnds(edge).toString();
  }

  public static void assertPoint(double x, double y, Point2D2 actual) {
    assertEquals(x, actual.getX(), EPS, "x of " + actual);
    assertEquals(y, actual.getY(), EPS, "y of " + actual);
  }

  public static void assertPoint(Point2D2 expected, Point2D2 actual) {
    assertPoint(expected.getX(), expected.getY(), actual);
  }

  /**
   * True when the point lies in the box or at most the tolerance outside it.
   */
  public static boolean contains(DoubleRect box, Point2D2 p, double tolerance) {
    return p.x >= box.x - tolerance && p.x <= box.getMaxX() + tolerance && p.y >= box.y - tolerance
        && p.y <= box.getMaxY() + tolerance;
  }

  /**
   * True when the point lies on the border of the box, give or take the tolerance.
   */
  public static boolean onBorder(DoubleRect box, Point2D2 p, double tolerance) {
    return contains(box, p, tolerance) && (Math.abs(p.x - box.x) < tolerance || Math.abs(p.x - box.getMaxX()) < tolerance
        || Math.abs(p.y - box.y) < tolerance || Math.abs(p.y - box.getMaxY()) < tolerance);
  }

  /**
   * True when the box around the segment from p to q overlaps the box shrunk by the tolerance on
   * every side; for a horizontal or vertical segment, when the segment runs through the inside.
   */
  public static boolean crosses(Point2D2 p, Point2D2 q, DoubleRect box, double tolerance) {
    double minX = Math.min(p.x, q.x);
    double maxX = Math.max(p.x, q.x);
    double minY = Math.min(p.y, q.y);
    double maxY = Math.max(p.y, q.y);
    return minX < box.getMaxX() - tolerance && maxX > box.x + tolerance && minY < box.getMaxY() - tolerance
        && maxY > box.y + tolerance;
  }

  /**
   * The path of the edge starts on the border of its source and ends on the border of its target.
   */
  public static void assertEndsOnBorder(AbstractGraphLayout graph, Edge edge, double tolerance) {
    PointList path = graph.getEdgePathWithEnds(edge);
    assertTrue(onBorder(graph.getNodeRect(edge.source()), path.first(), tolerance), "start of " + path);
    assertTrue(onBorder(graph.getNodeRect(edge.target()), path.last(), tolerance), "end of " + path);
  }

  /**
   * Every segment of the path is horizontal or vertical, give or take the tolerance.
   */
  public static void assertOrthogonal(PointList path, double tolerance) {
    for (int i = 0; i < path.segmentCount(); i++) {
      Point2D2 start = path.getSegment(i).getStart();
      Point2D2 end = path.getSegment(i).getEnd();
      assertTrue(Math.abs(start.getX() - end.getX()) < tolerance || Math.abs(start.getY() - end.getY()) < tolerance,
          path.toString());
    }
  }

  /**
   * No two of the nodes overlap; boxes that only touch are apart.
   */
  public static void assertApart(AbstractGraphLayout graph, Node2... nodes) {
    for (int i = 0; i < nodes.length; i++) {
      for (int j = i + 1; j < nodes.length; j++) {
        DoubleRect a = graph.getNodeRect(nodes[i]);
        DoubleRect b = graph.getNodeRect(nodes[j]);
        assertFalse(DoubleRect.intersects(a, b), a + " overlaps " + b);
      }
    }
  }

  public static void assertNoOverlap(AbstractGraphLayout graph) {
    assertApart(graph, graph.getNodeArray());
  }
}
