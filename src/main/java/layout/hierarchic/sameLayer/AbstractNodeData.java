package layout.hierarchic.sameLayer;

import java.util.HashMap;
import java.util.Map;
import app.geom.DoubleRect;

/**
 * Room for the routes at a node: the distance kept between route rows (offset), the point each
 * route was given, the box they take up, and the distances from the top of the box to the center
 * line (coordinate) and from the center line to the bottom (size).
 */
abstract class AbstractNodeData {
  double offset;
  final Map routePoints = new HashMap();
  DoubleRect bounds;
  double coordinate;
  double size;

  AbstractNodeData(double offset) {
    this.offset = offset;
  }
}
