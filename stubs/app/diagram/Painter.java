/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Paints and hit-tests a box: its bounds, colours, style and selection, the offset it paints at,
 * its scroll position and whether it paints at all.
 */
public abstract class Painter {
  public static boolean flag;
  public static boolean debugMode;

  private double x;
  private double y;
  private double width;
  private double height;
  private Color fillColor;
  private Color lineColor;
  private Color borderColor;
  private PortStyle style;
  private boolean selected;
  private double offsetX;
  private double offsetY;
  private double scrollX;
  private double scrollY;
  private boolean active = true;

  protected Painter() {
  }

  /**
   * Takes over every setting of the template.
   */
  protected Painter(Painter template) {
    x = template.x;
    y = template.y;
    width = template.width;
    height = template.height;
    fillColor = template.fillColor;
    lineColor = template.lineColor;
    borderColor = template.borderColor;
    style = template.style;
    selected = template.selected;
    offsetX = template.offsetX;
    offsetY = template.offsetY;
    scrollX = template.scrollX;
    scrollY = template.scrollY;
    active = template.active;
  }

  public abstract void paint(Graphics2D g);

  public abstract boolean contains(double x, double y);

  /**
   * Whether the segment (x1, y1) to (x2, y2) crosses the border; the crossing goes into result.
   */
  public abstract boolean intersects(double x1, double y1, double x2, double y2, Point2D result);

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * The arguments come in the order x, width, y, height.
   */
  public void setBounds(double x, double width, double y, double height) {
    this.x = x;
    this.width = width;
    this.y = y;
    this.height = height;
  }

  public double getCenterX() {
    return x + width / 2;
  }

  public double getCenterY() {
    return y + height / 2;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public Color getFillColor() {
    return fillColor;
  }

  public void setFillColor(Color fillColor) {
    this.fillColor = fillColor;
  }

  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color lineColor) {
    this.lineColor = lineColor;
  }

  public Color getBorderColor() {
    return borderColor;
  }

  public void setBorderColor(Color borderColor) {
    this.borderColor = borderColor;
  }

  public PortStyle getStyle() {
    return style;
  }

  public void setStyle(PortStyle style) {
    this.style = style;
  }

  public double getOffsetX() {
    return offsetX;
  }

  public double getOffsetY() {
    return offsetY;
  }

  public void setOffset(double offsetX, double offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  public double getScrollX() {
    return scrollX;
  }

  public double getScrollY() {
    return scrollY;
  }

  public void setScroll(double scrollX, double scrollY) {
    this.scrollX = scrollX;
    this.scrollY = scrollY;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
