/*
 * Decorated figure that draws a tick and a joining line between its anchor point and its label.
 * computeBounds widens the inherited bounds by tickLength on every side so the tick stays inside
 * them. drawTicks picks the side from getPosition: 1 above, 2 below, 4 left, 8 right. Each tick
 * aims at the middle of the label's extent, clipped to the figure's range.
 */
package app.diagram;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import app.geom.Point2D2;

class TickMarkFigure extends DecoratedFigure {

  private final double tickLength;

  TickMarkFigure(byte orientation, byte position, Point2D2 point,
                 double min, double max, Object label,
                 double labelGapX, double tickLength) {
    super(orientation, position, point, min, max, label, labelGapX);
    this.tickLength = tickLength;
  }

  protected Rectangle computeBounds(Rectangle2D labelBounds) {
    Rectangle bounds = super.computeBounds(labelBounds);
    // The cast truncates, so a tickLength of 4.7 widens each side by only 4 pixels.
    bounds.grow((int)tickLength, (int)tickLength);
    return bounds;
  }
    
  protected void drawTicks(Graphics2D gc, Rectangle2D labelBounds) {
    boolean flag = Painter.flag;
    Point2D2 point = getPoint();
    // With Painter.flag false, each case returns after drawing, so only the branch for the current
    // position runs, and any other position draws nothing.
    switch (getPosition()) {
    case 1:
      // For example, a range of 0 to 100 and a label at x 30 with width 100 give min 30 and max
      // 100, so the stem stands at x 65.
      double min = Math.max(getMinimum(), labelBounds.getX());
      double max = Math.min(getMaximum(),
                            labelBounds.getX() + labelBounds.getWidth());
      // The stem rises tickLength from the point's y at the label's middle x, and a horizontal
      // line then joins the top of the stem back to the point's x.
      LineDrawer.drawLine(gc, (min + max) * 0.5, point.y,
               (min + max) * 0.5, point.y - tickLength);
      gc.draw(new Line2D.Double(point.x, point.y - tickLength,
                                (min + max) * 0.5, point.y - tickLength));
      if(!flag)return;
    case 2:
      min = Math.max(getMinimum(), labelBounds.getX());
      max = Math.min(getMaximum(),
                     labelBounds.getX() + labelBounds.getWidth());
      LineDrawer.drawLine(gc, (min + max) * 0.5, point.y,
               (min + max) * 0.5, point.y + tickLength);
      gc.draw(new Line2D.Double(point.x, point.y + tickLength,
                                (min + max) * 0.5, point.y + tickLength));
      if(!flag)return;
    case 4:
      // Left and right ticks clip against the label's vertical extent instead, and their joining
      // line runs vertically at tickLength beside the point's x.
      min = Math.max(getMinimum(), labelBounds.getY());
      max = Math.min(getMaximum(),
                     labelBounds.getY() + labelBounds.getHeight());
      LineDrawer.drawLine(gc, point.x, (min + max) * 0.5,
               point.x - tickLength, (min + max) * 0.5);
      gc.draw(new Line2D.Double(point.x - tickLength, point.y,
                                point.x - tickLength, (min + max) * 0.5));
      if(!flag) return;
    case 8:
      min = Math.max(getMinimum(), labelBounds.getY());
      max = Math.min(getMaximum(),
                     labelBounds.getY() + labelBounds.getHeight());
      LineDrawer.drawLine(gc, point.x, (min + max) * 0.5,
               point.x + tickLength, (min + max) * 0.5);
      gc.draw(new Line2D.Double(point.x + tickLength, point.y,
                                point.x + tickLength, (min + max) * 0.5));
      break;
    }
  }
}
