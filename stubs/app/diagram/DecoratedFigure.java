/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import app.geom.Point2D2;

/**
 * A guide line whose subclass draws ticks that lead to its label.
 */
public abstract class DecoratedFigure extends LineFigure {
  private static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

  protected DecoratedFigure(byte orientation, byte position, Point2D2 point, double minimum,
      double maximum, Object label, double labelGap) {
    super(orientation, position, point, minimum, maximum, label, labelGap);
  }

  /**
   * The label box, drawn from labelGap to the right of the point; empty without a label.
   */
  protected Rectangle2D getLabelBounds() {
    if (getLabel() == null) {
      return new Rectangle2D.Double(getPoint().x, getPoint().y, 0, 0);
    }
    Rectangle2D text = FONT.getStringBounds(String.valueOf(getLabel()),
        new FontRenderContext(null, true, true));
    return new Rectangle2D.Double(getPoint().x + getLabelGap() + text.getX(),
        getPoint().y + text.getY(), text.getWidth(), text.getHeight());
  }

  public void paint(Graphics2D g) {
    g.setFont(FONT);
    super.paint(g);
    drawTicks(g, getLabelBounds());
  }

  public Rectangle getBounds() {
    return computeBounds(getLabelBounds());
  }

  protected Rectangle computeBounds(Rectangle2D labelBounds) {
    Rectangle bounds = super.getBounds();
    bounds.add(labelBounds);
    return bounds;
  }

  protected abstract void drawTicks(Graphics2D g, Rectangle2D labelBounds);
}
