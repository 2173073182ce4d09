package app.layout.grouping;

import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;
import app.layout.core.LayoutFacade;

/**
 * A bundle of four or more paths. With split, its stack leaves twice the spacing free at the
 * middle.
 */
class MultiParallelEdgeLayout extends CurvedEdgeLayout {
  private final boolean split;

  MultiParallelEdgeLayout(Node2 source, Node2 target, NodeCollection nodes, AbstractGraphLayout graph, LayoutFacade layout,
      EdgeMap lengths, boolean split, boolean reversed) {
    super(source, target, nodes, graph, layout, lengths);
    this.split = split;
    this.reversed = reversed;
  }

  RouteLayout createInnerLayouter() {
    LabelPlacer placer = (LabelPlacer) super.createInnerLayouter();
    if (split) {
      placer.setMiddleGap(2 * LayoutMath.spacingOf(layout));
    }
    return placer;
  }
}
