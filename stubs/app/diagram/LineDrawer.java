/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Draws lines with double coordinates.
 */
public final class LineDrawer {
  private LineDrawer() {
  }

  public static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2) {
    g.draw(new Line2D.Double(x1, y1, x2, y2));
  }
}
