package app.graph.layout;

import app.geom.Point2D2;
import app.layout.Keys;

/**
 * An inner layouter of a {@link CompositeLayouter} that brings its own grid and distances for the
 * scope check of {@link EdgeRouteSetup}.
 */
interface RouteOptions extends Keys {
  /**
   * Whether the grid is used.
   */
  boolean isEnabled();

  double getScale();

  Point2D2 getOffset();

  double getX();

  double getSpacing();

  double getWidth();

  double getMaxLength();
}
