package app.graph.layout;

import java.awt.geom.Point2D;

import app.geom.Listener;
import app.geom.Point2D2;

/**
 * Moves two corners to the point computed from both of their points,
 * if there is one.
 */
class IntersectionAdjuster implements Listener {
  private final CornerPlacer owner;

  IntersectionAdjuster(CornerPlacer owner) {
    this.owner = owner;
  }

  public void onPair(Object labelA, Object labelB) {
    Corner cornerA = (Corner) labelA;
    Corner cornerB = (Corner) labelB;
    Point2D sect = BendAdjuster.intersect(cornerA.getPoint(), cornerB.getPoint(), true);

    // Without an intersection, both corners keep their points.
    if (sect != null) {
      // Both corners share this one instance, so changing it in place moves both.
      Point2D2 pos = new Point2D2(sect.getX(), sect.getY());

      cornerA.setPoint(pos);
      cornerB.setPoint(pos);
    }
  }
}
