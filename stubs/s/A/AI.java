/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package s.A;

import java.awt.geom.Point2D;

import app.diagram.Painter;

/**
 * Intersection test of a configured painter with the segment (x1, y1) to (x2, y2); the point found
 * goes into result.
 */
public interface AI {
  boolean intersects(Painter painter, double x1, double y1, double x2, double y2, Point2D result);
}
