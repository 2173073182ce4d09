package app.layout.grid;

import app.layout.AbstractGraphLayout;
import app.layout.Layouter;
import app.graph.IntMap;
import app.graph.NodeMap;

/**
 * Runs the layout step with the original halo data provider temporarily removed.
 *
 */
class HaloAwareLayouter extends Layouter {

  private HaloAwareLayouter() {
  }

  /**
   * Hides the halo provider from the superclass step and puts it back afterwards.
   */
  protected int doLayoutStep(AbstractGraphLayout layout, IntMap portCandidateMap) {
    //temporarily remove the original halo dp (if any).
    final NodeMap origHaloDp = layout.getDataProvider(HALO_KEY);
    layout.removeDataProvider(HALO_KEY);
    int result = super.doLayoutStep(layout, portCandidateMap);
    //finally, restore the original halos.
    if (origHaloDp != null) {
      layout.setDataProvider(HALO_KEY, origHaloDp);
    }
    return result;
  }

  
}
