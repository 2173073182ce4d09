package app.layout.grid;

import app.geom.DoubleRect;
import app.geom.Point2D2;

/**
 * Rectangle carrying an anchor point. The anchor is stored by reference, not copied, and is not
 * checked for null.
 */
public class PositionedRect extends DoubleRect {
  /**
   * The anchor position.
   */
  private Point2D2 anchor;

  /**
   * Create a new anchored rectangle.
   *
   * @param _x x-position.
   * @param _y y-position.
   * @param _w the width.
   * @param _h the height.
   * @param _islot the anchor.
   */
  public PositionedRect(
      final double _x,
      final double _y,
      final double _w,
      final double _h,
      final Point2D2 _islot) {
    super(_x, _y, _w, _h);
    this.anchor = _islot;
  }

  /**
   * Get the anchor.
   *
   * @return the anchor.
   */
  public Point2D2 getAnchor() {
    return anchor;
  }

  /**
   * Set the anchor.
   *
   * @param vpoint the anchor.
   */
  public void setAnchor(final Point2D2 vpoint) {
    this.anchor = vpoint;
  }
}
