/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Something a view paints, in world coordinates.
 */
public interface Paintable {
  void paint(Graphics2D g);

  Rectangle getBounds();

  default void paintWithoutClip(Graphics2D g) {
    paint(g);
  }
}
