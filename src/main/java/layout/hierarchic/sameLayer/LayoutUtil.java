package layout.hierarchic.sameLayer;

import app.geom.Bounds;

/**
 * Switch the routing steps test in their loops, the key of the grid cell size and the corner
 * length of an edge.
 */
final class LayoutUtil {
  static boolean cancelled;

  /**
   * Graph provider of the {@link Bounds} of a grid cell; nodes of type 15 keep half its height
   * from same-layer routes.
   */
  static final Object EXTENT_KEY = "HierarchicLayouter.GRID_CELL_DPKEY";

  /**
   * Corner length of edges without a style of their own.
   */
  static final double DEFAULT_CORNER_LENGTH = 20;

  private LayoutUtil() {
  }

  /**
   * The length of the diagonal that cuts a corner of the edge.
   */
  static double sizeOf(LayoutDataProvider edgeData) {
    EdgeStyle style = edgeData.getEdgeStyle();
    return style != null ? style.getCornerLength() : DEFAULT_CORNER_LENGTH;
  }
}
