package layout.hierarchic.sameLayer;

import app.layout.AbstractGraphLayout;

/**
 * A change to the graph that a step makes for the time it runs and takes back after.
 */
interface MoveOperation {
  /**
   * Takes the change back.
   */
  void applyResult(AbstractGraphLayout graph);

  boolean canMove(LayoutDataStore data);
}
