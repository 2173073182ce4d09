package app.graph.layout;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.Point2D2;

/**
 * The box of a node label as an obstacle of the scope check.
 */
class SegmentRef implements BoundsProvider {
  private final Geometry geometry;

  SegmentRef(Geometry geometry) {
    this.geometry = geometry;
  }

  /**
   * The anchor point of the label box.
   */
  Point2D2 getPoint() {
    return geometry.getPoint();
  }

  public DoubleRect getBounds() {
    return geometry.getBoundingBox();
  }
}
