package layout.hierarchic.sameLayer;

import app.geom.Insets;
import app.layout.EdgeRoute;

/**
 * The room around the routes of a node: the margins of the box they take up and the distance of
 * a side row from the center line.
 */
final class RouteSizing {
  /**
   * Distance between a route of a side row and the center line, beyond half the row offset.
   */
  static double sideDistance = 2;

  private static final Insets MARGINS = new Insets(2, 2, 2, 2);

  private RouteSizing() {
  }

  static double sideExtent(EdgeRoute route) {
    return sideDistance;
  }

  static Insets margins() {
    return MARGINS;
  }
}
