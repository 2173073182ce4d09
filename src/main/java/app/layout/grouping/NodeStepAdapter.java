/*
 * Group node layouter that, after the inherited finishing step, stores an offset vector on its
 * RelativeAlignmentFilter owner.
 */
package app.layout.grouping;

import app.layout.AbstractGraphLayout;

/**
 * Helper layouter for laying out the node sequences of paths.
 */
class NodeStepAdapter extends GroupNodeLayouter {
  private final RelativeAlignmentFilter owner;

  private NodeStepAdapter(final RelativeAlignmentFilter owner) {
    this.owner = owner;
  }

  @Override
  protected void finishGraph(final AbstractGroupLayouter g,
      final AbstractGraphLayout dst, final AbstractGraphLayout src) {
    super.finishGraph(g, dst, src);
    if (owner.proxyEdges != null) {
      // A centre at the origin maps to the default offset (0, -1) through toOffset.
      RelativeAlignmentFilter.setOffsetVector(owner,
          LayoutMath.toOffset(dst.getCenter(RelativeAlignmentFilter.offsetNodes(owner))));
    }
  }

  /**
   * The access argument is ignored; this constructor only delegates to the private one.
   */
  NodeStepAdapter(final RelativeAlignmentFilter owner, final EmptyMarker access) {
    this(owner);
  }
}
