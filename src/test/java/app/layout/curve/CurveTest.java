package app.layout.curve;

import static app.layout.Drawings.nodeAt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.geom.Point2D2;
import app.graph.Node2;
import app.layout.DefaultGraphLayout;

class CurveTest {
  private static final double EPS = 1e-9;

  private static void assertCenter(DefaultGraphLayout graph, Node2 node, double x, double y) {
    assertEquals(x, graph.getCenterX(node), EPS, "x");
    assertEquals(y, graph.getCenterY(node), EPS, "y");
  }

  /**
   * Limits 10 and 30 with slope 3 map a distance d to 3d below 10, to 3d - 0.05 (d - 10)² up to
   * 30, and to 70 + (d - 30) beyond.
   */
  @Test
  void radialCurveMovesCentresAlongTheirDirectionByTheDistanceMap() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 center = nodeAt(graph, 100, 100, 10, 10);
    Node2 near = nodeAt(graph, 103, 104, 10, 10);
    Node2 middle = nodeAt(graph, 100, 80, 10, 10);
    Node2 far = nodeAt(graph, 140, 100, 10, 10);
    CurveRouter router = new CurveRouter();
    router.addRadialCurve(new Point2D2(100, 100), 10, 30, 3);
    router.doLayout(graph);
    assertCenter(graph, center, 100, 100);
    assertCenter(graph, near, 109, 112);
    assertCenter(graph, middle, 100, 100 - (60 - 0.05 * 100));
    assertCenter(graph, far, 180, 100);
  }

  @Test
  void axisCurveMapsEachAxisAndScalesYBack() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 node = nodeAt(graph, 5, 4, 10, 10);
    Node2 level = nodeAt(graph, 0, 40, 10, 10);
    CurveRouter.applyAxisCurve(graph, 0, 0, 10, 30, 2, 3);
    // x: 5 -> 15; y: 4 * 2 = 8 -> 24, scaled back to 12
    assertCenter(graph, node, 15, 12);
    // a point level with the centre in x keeps its x; y: 40 * 2 = 80 -> 70 + 50, scaled back to 60
    assertCenter(graph, level, 0, 60);
  }

  @Test
  void curvesAreAppliedInTheOrderTheyWereAdded() {
    DefaultGraphLayout graph = new DefaultGraphLayout();
    Node2 node = nodeAt(graph, 2, 0, 10, 10);
    CurveRouter router = new CurveRouter();
    router.addRadialCurve(new Point2D2(0, 0), 10, 30, 3);
    router.addAxisCurve(new Point2D2(0, 0), 100, 200, 1, 2);
    router.doLayout(graph);
    assertCenter(graph, node, 12, 0);
  }
}
