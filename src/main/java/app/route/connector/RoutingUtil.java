package app.route.connector;

import app.geom.DoubleRect;
import app.graph.NodeMap;
import app.layout.BlockRecord;
import app.layout.EdgeBends;
import app.layout.EdgeRoute;
import app.layout.NodeLayout;
import java.util.List;

/**
 * Helpers on the label boxes of routes.
 */
final class RoutingUtil {
  private RoutingUtil() {
  }

  static DoubleRect labelBounds(BlockRecord label, EdgeBends path, NodeLayout source, NodeLayout target, double margin) {
    return BlockGeometry.toRect(label, path, source, target, margin);
  }

  /**
   * The costs of crossing the box: the smallest crossing cost factor of its labels in the map, 1
   * for a label without one or without a map.
   */
  static ObstacleCosts crossingCosts(PortRoute box, NodeMap factors) {
    List labels = box.getRoutes();
    double factor = Double.MAX_VALUE;
    for (int i = 0; i < labels.size(); i++) {
      EdgeRoute label = (EdgeRoute) labels.get(i);
      factor = Math.min(factor, factors == null || factors.get(label) == null ? 1 : factors.getDouble(label));
    }
    return new ObstacleCosts(labels.isEmpty() ? 1 : factor);
  }
}
