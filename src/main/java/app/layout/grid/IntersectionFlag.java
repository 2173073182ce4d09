/*
 * Records, through a shared one-element array, that the sweep reported at least one overlapping
 * pair; the flag is set on each pair and never reset here.
 */
package app.layout.grid;

import app.geom.Listener;
import app.geom.OverlapSweep;

class IntersectionFlag implements Listener {

  private final boolean[] intersect;

  IntersectionFlag(OverlapSweep outer, boolean[] intersect) {
    this.outer = outer;
    this.intersect = intersect;
  }

  public void onPair(Object a, Object b) {
    this.intersect[0] = true;
  }

  private final OverlapSweep outer;
}
