/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.geom.Point2D;

/**
 * Hit tests of a figure.
 */
public interface HitTestable {
  boolean contains(Figure context, double x, double y);

  boolean intersects(Figure context, double x1, double y1, double x2, double y2, Point2D result);
}
