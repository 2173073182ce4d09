package app.graph.layout;

import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.layout.LayoutStage;

/**
 * Stands in for the core layouter of a stage and records whether
 * the layout can be done.
 */
class DeferredLayouter extends DelegatingLayoutStage {
  boolean ready = true;
  Keys target;
  LayoutStage scheduler;

  /**
   * Remembers the core layouter of the given stage and
   * puts this object in its place.
   */
  DeferredLayouter(LayoutStage input) {
    // Takes the stage's place as its delegate. target keeps the replaced layouter until canLayout
    // restores it.
    target = input.getDelegate();
    input.setDelegate(this);
    setDelegate(target);
    scheduler = input;
  }

  /**
   * Only records whether the core layouter can lay out the graph.
   */
  public void doLayout(AbstractGraphLayout graph) {
    // ready only ever changes from true to false, so one failed check stays recorded across calls.
    if (!getDelegate().canLayout(graph)) {
      ready = false;
    }
  }

  /**
   * Gives the remembered core layouter back to the scheduler stage
   * and returns the recorded result.
   */
  public boolean canLayout(AbstractGraphLayout graph) {
    // scheduler must be assigned before this call. The graph argument is not consulted.
    scheduler.setDelegate(target);

    return ready;
  }
}
