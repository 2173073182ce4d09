/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package s.A;

import app.diagram.Painter;

/**
 * Hit test of a configured painter.
 */
public interface RN {
  boolean contains(Painter painter, double x, double y);
}
