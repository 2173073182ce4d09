/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Graphics2D;

/**
 * Sets the rendering hints a view paints with.
 */
public interface AntiAliasingHandler {
  void apply(DiagramView view, Graphics2D graphics);
}
