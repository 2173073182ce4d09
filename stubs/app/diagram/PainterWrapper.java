/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import s.A.AI;
import s.A.Du;
import s.A.RN;
import s.A.rQ;

/**
 * A painter whose painting, hit test and intersection test come from configured services, with
 * port figures as its children. Without a service it paints and tests its plain box.
 */
public class PainterWrapper extends Painter {
  rQ painterService;
  RN containsTest;
  AI intersectionTest;
  Du hotSpotPainter;
  private final List children = new ArrayList();

  public PainterWrapper() {
  }

  /**
   * Copies the template: its settings, its services and a figure at the same position for each of
   * its figures.
   */
  public PainterWrapper(Painter template) {
    super(template);
    if (template instanceof PainterWrapper) {
      PainterWrapper source = (PainterWrapper) template;
      painterService = source.painterService;
      containsTest = source.containsTest;
      intersectionTest = source.intersectionTest;
      hotSpotPainter = source.hotSpotPainter;
      for (int i = 0; i < source.getChildCount(); i++) {
        addChild(source.getChild(i).getPoint());
      }
    }
  }

  public Figure addChild(AnchorPosition position) {
    Figure figure = new Figure(this, position);
    children.add(figure);
    return figure;
  }

  public int getChildCount() {
    return children.size();
  }

  public Figure getChild(int index) {
    return (Figure) children.get(index);
  }

  public Figure layer(int index) {
    return getChild(index);
  }

  public void removeChild(Figure figure) {
    children.remove(figure);
  }

  /**
   * The painter paints the figure it is set up for, so it takes over the figure bounds.
   */
  public void setContext(String key, Figure figure) {
    Rectangle2D bounds = figure.getBounds();
    setBounds(bounds.getX(), bounds.getWidth(), bounds.getY(), bounds.getHeight());
  }

  public void paint(Graphics2D g) {
    if (!isActive()) {
      return;
    }
    Graphics2D gc = (Graphics2D) g.create();
    gc.translate(getOffsetX(), getOffsetY());
    if (painterService != null) {
      painterService.paint(this, gc);
    } else {
      Rectangle2D box = new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
      if (getFillColor() != null) {
        gc.setColor(getFillColor());
        gc.fill(box);
      }
      if (getLineColor() != null) {
        gc.setColor(getLineColor());
        gc.draw(box);
      }
    }
    if (isSelected() && hotSpotPainter != null) {
      hotSpotPainter.paintHotSpots(this, gc);
    }
    gc.dispose();
  }

  public boolean contains(double x, double y) {
    if (containsTest != null) {
      return containsTest.contains(this, x, y);
    }
    return x >= getX() && x <= getX() + getWidth() && y >= getY() && y <= getY() + getHeight();
  }

  /**
   * Without a configured test, a segment with one end inside and one outside crosses the border;
   * the crossing is found by halving the segment.
   */
  public boolean intersects(double x1, double y1, double x2, double y2, Point2D result) {
    if (intersectionTest != null) {
      return intersectionTest.intersects(this, x1, y1, x2, y2, result);
    }
    boolean inside = contains(x1, y1);
    if (inside == contains(x2, y2)) {
      return false;
    }
    double ix = x1, iy = y1, ox = x2, oy = y2;
    if (!inside) {
      ix = x2; iy = y2; ox = x1; oy = y1;
    }
    for (int i = 0; i < 50; i++) {
      double mx = (ix + ox) / 2, my = (iy + oy) / 2;
      if (contains(mx, my)) {
        ix = mx; iy = my;
      } else {
        ox = mx; oy = my;
      }
    }
    result.setLocation(ix, iy);
    return true;
  }
}
