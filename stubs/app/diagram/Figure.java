/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import app.geom.Point2D2;
import app.graph.Edge;

/**
 * A port figure: a small square at an anchor position of its painter.
 */
public class Figure {
  static final double SIZE = 8;

  private final Painter owner;
  private AnchorPosition position;

  Figure(Painter owner, AnchorPosition position) {
    this.owner = owner;
    this.position = position;
  }

  public AnchorPosition getPoint() {
    return position;
  }

  public void setPosition(AnchorPosition position) {
    this.position = position;
  }

  /**
   * Nothing selects a figure here, so none is selected.
   */
  public boolean isSelected() {
    return false;
  }

  public Rectangle2D getBounds() {
    Point2D2 offset = toPoint(this);
    return new Rectangle2D.Double(owner.getCenterX() + offset.x - SIZE / 2,
        owner.getCenterY() + offset.y - SIZE / 2, SIZE, SIZE);
  }

  /**
   * Returns the figure at the source or target end of the view edge, or null.
   */
  public static Figure findAnchor(Model model, Edge edge, boolean source) {
    return model.getAnchor(edge, source);
  }

  /**
   * Returns the figure centre relative to the centre of its painter.
   */
  public static Point2D2 toPoint(Figure figure) {
    return new Point2D2(figure.position.ratioX * figure.owner.getWidth(),
        figure.position.ratioY * figure.owner.getHeight());
  }

  public static boolean isVisibleIn(Figure figure, Graphics2D g) {
    Shape clip = g.getClip();
    return clip == null || clip.intersects(figure.getBounds());
  }

  public static Color borderColorOf(Figure figure) {
    return figure.owner.getBorderColor();
  }
}
