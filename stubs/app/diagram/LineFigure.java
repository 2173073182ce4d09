/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import app.geom.Point2D2;

/**
 * A guide line through a point, vertical for orientation 1 and horizontal otherwise, from min to
 * max, with an optional label beside the point.
 */
public abstract class LineFigure implements Paintable {
  private final byte orientation;
  private final byte position;
  private final Point2D2 point;
  private final double minimum;
  private final double maximum;
  private final Object label;
  private final double labelGap;

  protected LineFigure(byte orientation, byte position, Point2D2 point, double minimum,
      double maximum, Object label, double labelGap) {
    this.orientation = orientation;
    this.position = position;
    this.point = point;
    this.minimum = minimum;
    this.maximum = maximum;
    this.label = label;
    this.labelGap = labelGap;
  }

  public byte getOrientation() {
    return orientation;
  }

  public byte getPosition() {
    return position;
  }

  public Point2D2 getPoint() {
    return point;
  }

  public double getMinimum() {
    return minimum;
  }

  public double getMaximum() {
    return maximum;
  }

  protected Object getLabel() {
    return label;
  }

  protected double getLabelGap() {
    return labelGap;
  }

  protected Line2D getLine() {
    return orientation == 1
        ? new Line2D.Double(point.x, minimum, point.x, maximum)
        : new Line2D.Double(minimum, point.y, maximum, point.y);
  }

  public void paint(Graphics2D g) {
    g.draw(getLine());
    drawLabel(g, point.x, point.y);
  }

  protected void drawLabel(Graphics2D g, double x, double y) {
    if (label != null) {
      g.drawString(String.valueOf(label), (float) (x + labelGap), (float) y);
    }
  }

  public Rectangle getBounds() {
    return getLine().getBounds();
  }
}
