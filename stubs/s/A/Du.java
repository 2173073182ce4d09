/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package s.A;

import java.awt.Graphics2D;

import app.diagram.Painter;

/**
 * Paints the hot spots of a selected painter.
 */
public interface Du {
  void paintHotSpots(Painter host, Graphics2D g);
}
