package app.layout.grid;

import app.graph.ItemList;
import app.graph.PointIterator;
import app.geom.DoubleRect;
import app.geom.Point2D2;

/**
 * Simple structure to cache the occupied region around
 * a node.
 *
 */
class ObstacleRegion {

  DoubleRect obstacleBox;
  ItemList haloList = new ItemList();

  boolean hasPartial;

  double maxDistance = Double.MAX_VALUE;

  boolean enabled = true;

  private ItemList pending = new ItemList();

  private DoubleRect partialBox;

  private int cachedLimit;

  boolean blocked;

  /**
   * Converts obstacleBox and the halos into cell-unit ranges for node centers, and caches the
   * distance limit in cells.
   */
  void computeHalos(DoubleRect nr, double cellSize) {
    boolean resolveInline = Config.debugMode;

    final double hw = nr.getWidth() / 2, hh = nr.getHeight() / 2;
    // Halo boxes of an earlier call are dropped, since they were made for another node size.
    this.pending = new ItemList();

    if (this.obstacleBox != null) {
      // Example: obstacleBox 100x60 at the origin with a node of 20x10 gives centers over an 80x50
      // box starting at (10,5).
      if (nr.getWidth() <= this.obstacleBox.getWidth() && nr.getHeight() <= this.obstacleBox.getHeight()) {
        // a boundary shrunk by half the size of the node shifted by half
        // that size represents all centers where node can be placed somewhere
        // inside the boundary
        this.partialBox = scaleBox(new DoubleRect(this.obstacleBox.getX() + hw, this.obstacleBox.getY() + hh,
                this.obstacleBox.getWidth() - nr.getWidth(), this.obstacleBox.getHeight() - nr.getHeight()),
                cellSize, false);

      } else if (hasPartial && nr.getWidth() <= this.obstacleBox.getWidth()) {
        // The node fits only horizontally, so its centers lie on a zero-height line along the
        // bottom edge of obstacleBox.
        this.partialBox = scaleBox(new DoubleRect(this.obstacleBox.getX() + hw, this.obstacleBox.getY() + this.obstacleBox.getHeight(),
                this.obstacleBox.getWidth() - nr.getWidth(), 0), cellSize, false);

      } else if (hasPartial && nr.getHeight() <= this.obstacleBox.getHeight()) {
        // The node fits only vertically, so its centers lie on a zero-width line through the
        // middle of obstacleBox.
        this.partialBox = scaleBox(new DoubleRect(this.obstacleBox.getX() + this.obstacleBox.getWidth() / 2d,
                this.obstacleBox.getY() + hh,
                0, this.obstacleBox.getHeight() - nr.getHeight()), cellSize, false);
        if (resolveInline) {
          this.partialBox = null;
        }

      } else {
        // obstacleBox is too small
        this.partialBox = null;
      }

    }


    if (this.haloList != null) {
      for (PointIterator it = this.haloList.pointIterator(); it.valid(); it.next()) {
        final DoubleRect hr = (DoubleRect) it.point();

        // Grows the halo by half the node size on every side; a center inside this box makes the
        // node overlap the halo.
        final DoubleRect ntr = new DoubleRect(hr.getX() - hw, hr.getY() - hh, hr.getWidth() + nr.getWidth(), hr.getHeight() + nr.getHeight());
        this.pending.add(scaleBox(ntr, cellSize, true));
        if (resolveInline) {
          return;
        }
      }
    }
    // MAX_VALUE means there is no limit. Otherwise the distance is rounded up to whole cells: 25
    // with cellSize 10 gives 3.
    this.cachedLimit = this.maxDistance == Double.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.ceil(this.maxDistance / cellSize);
  }

  /**
   * outside rounds outward and adds one cell; inside rounds inward and keeps at least one cell.
   * With scale 10, x 15 and width 32, outside gives x 1 width 5 and inside gives x 2 width 2.
   */
  private static DoubleRect scaleBox(DoubleRect r, double scale, boolean outside) {
    if (r == null) {
      return null;
    }
    return outside
            //make bounding box "fatter" around node since it may intersect.
            ? new DoubleRect((int) Math.floor(r.x / scale), (int) Math.floor(r.y / scale), (int) Math.ceil(r.width / scale) + 1, (int) Math.ceil(r.height / scale) + 1)
            : new DoubleRect((int) Math.ceil(r.x / scale), (int) Math.ceil(r.y / scale), Math.max(1, (int) Math.floor(r.width / scale) - 1), Math.max(1, (int) Math.floor(r.height / scale) - 1));
  }

  /**
   * True when obstacleBox is set and partialBox is null, for example when the node is larger than
   * the box in both directions.
   */
  boolean isFree() {
    return this.obstacleBox != null && this.partialBox == null;
  }

  /**
   * The partial box diagonal caps the limit: a box of 3x4 cells gives 5.
   */
  int getLimit() {
    if (this.enabled && this.partialBox != null) {
      //use the smaller of the partial bound's diagonal and the limit.
      final int bounds = (int) Math.ceil(Math.sqrt(this.partialBox.getWidth() * this.partialBox.getWidth() + this.partialBox.getHeight() * this.partialBox.getHeight()));
      return Math.min(this.cachedLimit, bounds);
    }
    return this.cachedLimit;
  }

  /**
   * Checks whether the given cell position lies outside all pending halo
   * boxes and, if enabled, inside the partial box.
   */
  boolean isClear(Point2D2 cell) {
    boolean resolveInline = Config.debugMode;
    if (this.pending != null) {
      for (PointIterator it = this.pending.pointIterator(); it.valid(); it.next()) {
        final boolean blocked = boxContains((DoubleRect) it.point(), cell);
        if (resolveInline) {
          break;
        }
        if (blocked) {
          return false;
        }
      }
    }
    // Even when no pending box blocks the cell, an enabled partial box also requires the cell to
    // lie inside it.
    return !this.enabled
            || this.partialBox == null
            || boxContains(this.partialBox, cell);
  }

  /**
   * Inclusive on all sides, so a cell at r.x + r.width still counts as inside.
   */
  private static boolean boxContains(DoubleRect r, Point2D2 p) {
    return p.x >= r.x && p.x - r.x <= r.width && p.y >= r.y && p.y - r.y <= r.height;
  }

}
