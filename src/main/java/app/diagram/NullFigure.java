/*
 * Paintable that draws nothing and reports an empty rectangle, of width and height -1, as its
 * bounds.
 */
package app.diagram;

import java.awt.Graphics2D;
import java.awt.Rectangle;

class NullFigure implements Paintable {
  public void paint(Graphics2D gc) {
  }

  public Rectangle getBounds() {
    return new Rectangle(0, 0, -1, -1);
  }
}
