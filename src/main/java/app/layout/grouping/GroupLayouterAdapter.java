/*
 * Step adapter that wraps the superclass preparation and finishing steps with type-map and anchor
 * updates on its owning GroupLayouter, using MARKER.
 */
package app.layout.grouping;

import app.layout.AbstractGraphLayout;

/**
 * Step adapter that forwards its preparation and finishing steps to its
 * {@link GroupLayouter}.
 */
class GroupLayouterAdapter extends StepAdapter {
  private final GroupLayouter owner;

  private GroupLayouterAdapter(final GroupLayouter owner) {
    this.owner = owner;
  }

  @Override
  protected void finishGraph(final AbstractGroupLayouter g,
      final AbstractGraphLayout dst, final AbstractGraphLayout src) {
    super.finishGraph(g, dst, src);
    // The anchor is set only after the superclass finishing step has run.
    GroupLayouter.setAnchorFor(owner, dst, MARKER);
  }

  @Override
  protected void prepareGraph(final AbstractGroupLayouter g,
      final AbstractGraphLayout dst) {
    // The type map is assigned before the superclass preparation runs.
    GroupLayouter.assignTypeMapFor(owner, g, dst, MARKER);
    super.prepareGraph(g, dst);
  }

}
