/*
 * Snaps coordinates and nodes to a grid, and a positive spacing turns that behaviour on. With
 * spacing 0 or less, the rounding methods return their input, computeShift returns Point2D2.ZERO,
 * getLayer returns 0 and the snap and restore passes do nothing. snapToGrid records, for each
 * candidate node, its size, its in-edge target point and a signed x shift in three int maps, then
 * widens the node and moves its edge ends onto the grid. restoreFromGrid must come after it,
 * because it reads those records back to undo the change. An instance is looked up on a graph
 * under GRID_SUPPORT_KEY via of.
 */
package layout.hierarchic.sameLayer;

import app.geom.Point2D2;
import app.geom.Bounds;
import app.graph.Edge;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.util.Maps;

public class GridSupport {
  /**
   * The key under which a graph provider answers the grid of the layout, a GridSupport.
   */
  public static final Object GRID_SUPPORT_KEY = "y.layout.hierarchic.incremental.HierarchicLayouter.GRID_SUPPORT_DPKEY";

  private final double gridSpacing;
  private final byte gridSide;
  private final int gridLevel;
  /**
   * Keyed by node. xPositions holds the size before snapping, originalBounds the original in-edge
   * target point, and yAdjustments the signed x shift later added to the node's center.
   */
  private final IntMap xPositions;
  private final IntMap originalBounds;
  private final IntMap yAdjustments;

  public GridSupport(double gridSpacing, byte gridSide, int gridLevel) {
    this.gridSpacing = gridSpacing;
    this.gridSide = gridSide;
    this.gridLevel = gridLevel;
    this.xPositions = Maps.createIntMap();
    this.originalBounds = Maps.createIntMap();
    this.yAdjustments = Maps.createIntMap();
  }

  double getGridSpacing() {
    return gridSpacing;
  }

  double ceilToGrid(double coord) {
    // The two extreme doubles mark an unbounded coordinate and pass through unchanged. Otherwise,
    // with spacing 10, 23 becomes 30 here and 20 in floorToGrid.
    if (isGridEnabled() && coord != Double.MAX_VALUE && coord != -1.7976931348623157E308D) {
      double grid = getGridSpacing();
      return Math.ceil(coord / grid) * grid;
    }

    return coord;
  }

  /**
   * Same as {@link #ceilToGrid(double)}.
   */
  double snapUp(double coord) {
    return ceilToGrid(coord);
  }

  /**
   * Same as {@link #floorToGrid(double)}.
   */
  double snapDown(double coord) {
    return floorToGrid(coord);
  }

  double floorToGrid(double coord) {
    if (isGridEnabled() && coord != Double.MAX_VALUE && coord != -1.7976931348623157E308D) {
      double grid = getGridSpacing();
      return Math.floor(coord / grid) * grid;
    }

    return coord;
  }

  Point2D2 computeShift(Node2 node, AbstractGraphLayout graph, RoutingContext context) {
    if (isGridEnabled()) {
      // Calls setLocation on the node layout so its center sits at the negated offset, and returns
      // how far its corner moved. For example, width 40, height 20, offset (5, 0) and a corner at
      // (100, 50) give a new corner of (-25, -10) and a result of (-125, -60).
      Point2D2 offset = context.offsetFor(gridSide, gridLevel);
      NodeLayout bounds = graph.getNodeBounds(node);

      double x = bounds.getX();
      double y = bounds.getY();
      bounds.setLocation(-bounds.getWidth() * 0.5D - offset.getX(), -bounds.getHeight() * 0.5D - offset.getY());
      Point2D2 result = new Point2D2(bounds.getX() - x, bounds.getY() - y);
      return result;
    } else {
      return Point2D2.ZERO;
    }
  }

  boolean isGridEnabled() {
    return gridSpacing > 0.0D;
  }

  void snapToGrid(AbstractGraphLayout graphs, LayoutContext context) {
    boolean flag = Toggles.flag;

    if (!isGridEnabled()) {
      return;
    }

    double gridSpacing = this.getGridSpacing();
    NodeCursor nodeCursor = graphs.getNodeCursor();

    while (nodeCursor.ok()) {
      Node2 node = nodeCursor.node();
      if (isGridCandidate(node, graphs, context)) {
        Edge inEdge = node.getInEdge();
        Edge outEdge = node.getOutEdge();
        Bounds size = graphs.getSize(node);
        Point2D2 layerOffset = graphs.getTargetPoint(inEdge);

        this.xPositions.put(node, size);
        this.originalBounds.put(node, layerOffset);
        // Example with spacing 10: an in-edge target x of -23 gives targetX 23, remainder 3,
        // newTargetX 30 and adjustment 7. Since x is not positive, the stored shift is -7, both
        // edge ends move to x -30, and the node grows by 14 in width.
        double targetX = Math.abs(layerOffset.getX());
        double remainder = targetX % gridSpacing;
        double newTargetX = remainder == 0.0D ? targetX : targetX + gridSpacing - remainder;
        double adjustment = newTargetX - targetX;

        double edgeTarget;
        double adjustedTarget;

        if (layerOffset.getX() > 0.0D) {
          edgeTarget = adjustment;
          adjustedTarget = newTargetX;
          if (flag) {
            edgeTarget = -adjustment;
            adjustedTarget = -newTargetX;
          }
        } else {
          edgeTarget = -adjustment;
          adjustedTarget = -newTargetX;
        }

        this.yAdjustments.put(node, edgeTarget);
        graphs.setSize(node, size.getWidth() + 2.0D * adjustment, size.getHeight());
        Point2D2 targetPoint = graphs.getSourcePoint(outEdge);
        graphs.setSourcePoint(outEdge, new Point2D2(adjustedTarget, targetPoint.getY()));
        graphs.setTargetPoint(inEdge, new Point2D2(adjustedTarget, layerOffset.getY()));
      }

      nodeCursor.next();
      if (flag) {
        break;
      }
    }

  }

  void restoreFromGrid(AbstractGraphLayout graphs, LayoutContext context) {
    boolean flag = Toggles.flag;

    if (!isGridEnabled()) {
      return;
    }

    NodeCursor nodeCursor = graphs.getNodeCursor();

    while (nodeCursor.ok()) {
      Node2 node = nodeCursor.node();
      if (isGridCandidate(node, graphs, context)) {
        Point2D2 center = graphs.getCenter(node);
        Point2D2 originalPosition = (Point2D2)this.originalBounds.get(node);
        Edge inEdge = node.getInEdge();
        Edge outEdge = node.getOutEdge();
        // Puts back the recorded size and edge ends; the out-edge keeps its current y and takes
        // only the original x. The center then moves by the recorded shift, -7 in the snapToGrid
        // example.
        graphs.setSizeOf(node, (Bounds)this.xPositions.get(node));
        Point2D2 targetPoint = graphs.getSourcePoint(outEdge);
        graphs.setSourcePoint(outEdge, new Point2D2(originalPosition.getX(), targetPoint.getY()));
        graphs.setTargetPoint(inEdge, originalPosition);
        double yAdjustment = yAdjustments.getDouble(node);
        graphs.setCenterXY(node, center.getX() + yAdjustment, center.getY());
      }

      nodeCursor.next();
      if (flag) {
        break;
      }
    }

  }

  private static boolean isGridCandidate(Node2 node, AbstractGraphLayout graph, LayoutContext context) {
    byte nodeType = context.getNodeInfo(node).getType();
    // Type 4 always qualifies; type 1 qualifies only when the node is wider than 1.
    return nodeType == 4 || nodeType == 1 && graph.getWidth(node) > 1.0D;
  }

  static GridSupport of(AbstractGraphLayout graph) {
    NodeMap grid = graph.getDataMap(GRID_SUPPORT_KEY);
    // The stored value is looked up with the graph itself as key; null when no map is registered
    // under the key.
    return grid == null ? null : (GridSupport)grid.get(graph);
  }

  byte getLayer(Node2 node, AbstractGraphLayout graph) {
    if (isGridEnabled()) {
      // Reads the node's LayerInfo from the map under Toggles.layerKey; a missing map or entry
      // falls back to 0.
      NodeMap layerMap = graph.getDataMap(Toggles.layerKey);
      if (layerMap != null) {
        LayerInfo layerInfo = (LayerInfo)layerMap.get(node);
        if (layerInfo != null) {
          return layerInfo.getLayer();
        }
      }
    }

    return 0;
  }
}
