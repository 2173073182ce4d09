/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows the paintables of a model on a canvas, at a zoom and from a view point (the world point at
 * the top left corner). The canvas fires "Zoom" and "ViewPoint" property changes. Animated changes
 * take their end state at once.
 */
public class DiagramView extends JPanel {
  private final Model model;
  private final Canvas canvas = new Canvas();
  private double zoom = 1;
  private Point2D viewPoint = new Point2D.Double();

  public DiagramView(Model model) {
    super(new BorderLayout());
    this.model = model;
    add(canvas, BorderLayout.CENTER);
  }

  public JComponent getViewComponent() {
    return canvas;
  }

  public double getZoom() {
    return zoom;
  }

  public Point2D getViewPoint() {
    return (Point2D) viewPoint.clone();
  }

  public void zoomTo(double zoom, Point2D viewPoint, boolean animate) {
    double oldZoom = this.zoom;
    Point2D oldViewPoint = this.viewPoint;
    this.zoom = zoom;
    this.viewPoint = (Point2D) viewPoint.clone();
    canvas.firePropertyChange("Zoom", oldZoom, zoom);
    canvas.fireViewPointChange(oldViewPoint, this.viewPoint);
  }

  /**
   * Zooms so that the content fills the canvas in one direction, centred in the other.
   */
  public void fitContent(boolean animate) {
    Rectangle2D content = getContentBounds();
    if (content == null || canvas.getWidth() <= 0 || canvas.getHeight() <= 0) {
      return;
    }
    double fit = Math.min(canvas.getWidth() / content.getWidth(),
        canvas.getHeight() / content.getHeight());
    zoomTo(fit, new Point2D.Double(content.getCenterX() - canvas.getWidth() / (2 * fit),
        content.getCenterY() - canvas.getHeight() / (2 * fit)), animate);
  }

  public void updateView() {
    canvas.repaint();
  }

  /**
   * The union of the paintable bounds, or null without content.
   */
  public Rectangle2D getContentBounds() {
    Rectangle2D bounds = null;
    for (Iterator it = model.getPaintables().iterator(); it.hasNext();) {
      Rectangle2D next = ((Paintable) it.next()).getBounds();
      if (bounds == null) {
        bounds = new Rectangle2D.Double();
        bounds.setRect(next);
      } else {
        bounds.add(next);
      }
    }
    return bounds;
  }

  /**
   * Paints the content in world coordinates.
   */
  void paintContent(Graphics2D g) {
    for (Iterator it = model.getPaintables().iterator(); it.hasNext();) {
      ((Paintable) it.next()).paint(g);
    }
  }

  /**
   * Returns the view the object is or lies in, or null.
   */
  public static DiagramView forObject(Object source) {
    if (source instanceof DiagramView) {
      return (DiagramView) source;
    }
    if (source instanceof Component) {
      return (DiagramView) SwingUtilities.getAncestorOfClass(DiagramView.class, (Component) source);
    }
    return null;
  }

  private class Canvas extends JComponent {
    void fireViewPointChange(Point2D oldValue, Point2D newValue) {
      firePropertyChange("ViewPoint", oldValue, newValue);
    }

    protected void paintComponent(Graphics g) {
      Graphics2D gc = (Graphics2D) g.create();
      gc.scale(zoom, zoom);
      gc.translate(-viewPoint.getX(), -viewPoint.getY());
      paintContent(gc);
      gc.dispose();
    }
  }
}
