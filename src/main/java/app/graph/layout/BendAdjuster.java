package app.graph.layout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.geom.Point2D2;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Coordinate helpers of the bus and sweep parts: coordinates closer than the tolerance count as
 * equal. Also splits edges into the groups their records name.
 */
final class BendAdjuster {
  private static final double TOLERANCE = 1e-6;

  private BendAdjuster() {
  }

  /**
   * -1, 0 or 1 as a is below, at or above b, within the tolerance.
   */
  static int compare(double a, double b) {
    if (isClose(a, b)) {
      return 0;
    }
    return a < b ? -1 : 1;
  }

  static boolean isClose(double a, double b) {
    return Math.abs(a - b) < TOLERANCE;
  }

  static Point2D2 copy(Point2D2 p) {
    return new Point2D2(p.x, p.y);
  }

  /**
   * The edges of the cursor split by the data of their {@link MapData} records, one group per
   * data value in the order of first appearance. Edges without a record are in no group.
   */
  static EdgeGroup[] splitIntoGroups(AbstractGraphLayout layout, EdgeCursor edges, NodeMap records) {
    LinkedHashMap groups = new LinkedHashMap();
    for (; records != null && edges.valid(); edges.next()) {
      MapData record = (MapData) records.get(edges.edge());
      if (record != null) {
        EdgeGroup group = (EdgeGroup) groups.get(record.getData());
        if (group == null) {
          group = new EdgeGroup();
          groups.put(record.getData(), group);
        }
        group.add(edges.edge());
      }
    }
    return (EdgeGroup[]) new ArrayList(groups.values()).toArray(new EdgeGroup[groups.size()]);
  }
}
