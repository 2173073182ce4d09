/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package s.A;

import java.awt.Graphics2D;

import app.diagram.Painter;

/**
 * Paints a configured painter within its bounds.
 */
public interface rQ {
  void paint(Painter painter, Graphics2D g);
}
