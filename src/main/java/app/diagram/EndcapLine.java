/*
 * Line figure that draws one straight line across its range, extended by TICK_SIZE at both ends,
 * and then draws its label. The line is vertical at the point's x when the orientation is 1, and
 * horizontal at the point's y otherwise.
 */
package app.diagram;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import app.geom.Point2D2;

class EndcapLine extends LineFigure {
  private static final double TICK_SIZE = 10;

  EndcapLine(byte direction, Point2D2 point, double min, double max) {
    super(direction, (byte) 16, point, min, max, null, 0.5);
  }

  public void paint(Graphics2D gc) {
    Point2D2 point = getPoint();
    double x = point.x;
    double y = point.y;
    double min = getMinimum();
    double max = getMaximum();
    Line2D line;
    if (getOrientation() == 1) {
      // With min 20 and max 80, the vertical line runs from y 10 to y 90.
      line = new Line2D.Double(x, min - TICK_SIZE, x, max + TICK_SIZE);
      if (!Painter.flag) {
        gc.draw(line);
        drawLabel(gc, x, y);
        return;
      }
    }
    line = new Line2D.Double(min - TICK_SIZE, y, max + TICK_SIZE, y);
    gc.draw(line);
    drawLabel(gc, x, y);
  }
}
