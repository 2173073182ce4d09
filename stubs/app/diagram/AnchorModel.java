/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import app.geom.Point2D2;

/**
 * Turns locations into anchor positions that scale with the painter size.
 */
public final class AnchorModel {
  static final AnchorModel SCALED = new AnchorModel();

  private AnchorModel() {
  }

  /**
   * Returns the position at which a figure of the painter lies at the location.
   */
  public AnchorPosition getPoint(Painter painter, Point2D2 location) {
    return new AnchorPosition((location.x - painter.getCenterX()) / painter.getWidth(),
        (location.y - painter.getCenterY()) / painter.getHeight());
  }
}
