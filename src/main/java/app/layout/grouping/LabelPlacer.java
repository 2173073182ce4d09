package app.layout.grouping;

import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Stacks the paths of a bundle: the row of {@link StackedPlacer} turned upright, so that after
 * turning with the pivot edge it stands across it.
 */
class LabelPlacer extends StackedPlacer {
  private double middleGap;

  LabelPlacer(CurvedEdgeLayout owner) {
  }

  /**
   * Extra space between the two halves of the stack.
   */
  void setMiddleGap(double middleGap) {
    this.middleGap = middleGap;
  }

  protected void applyToGraph(AbstractGraphLayout alg) {
    super.applyToGraph(alg);
    int half = alg.nodeCount() / 2;
    int i = 0;
    for (NodeCursor nc = alg.getNodeCursor(); nc.ok(); nc.next(), i++) {
      Node2 n = nc.node();
      alg.setCenterXY(n, alg.getCenterY(n), alg.getCenterX(n) + (i >= half ? middleGap : 0));
    }
  }
}
