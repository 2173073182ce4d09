/*
 * Pair listener with two modes: when enabled it only notes, for isDone, whether any reported
 * NeighborNode pair is not yet linked; when disabled it links every reported pair.
 */
package app.layout.grid;

import app.geom.Listener;

class FlagGuardedAction implements Listener {
  private boolean done;
  private boolean enabled;

  FlagGuardedAction(boolean enabled) {
    this.enabled = enabled;
  }

  public void onPair(Object first, Object second) {
    NeighborNode a = (NeighborNode) first;
    NeighborNode b = (NeighborNode) second;
    if (enabled) {
      // only records that some pair is not yet linked
      if (!done && !a.isLinkedTo(b)) {
        done = true;
      }
      return;
    }
    a.linkTo(b);
  }

  static boolean isDone(FlagGuardedAction g) {
    return g.done;
  }
}
