package app.route.connector;

import app.geom.Geometry;
import java.util.List;

/**
 * The routing descriptor of an edge: its kind (1 for edges whose end segments keep a larger
 * distance), the offsets of its end segments, its width and the spacing it keeps to other edges,
 * and the points it must pass (stations), if any.
 */
public class VertexState {
  private byte kind;
  private double offsetX;
  private double offsetY;
  private double width = 1;
  private double spacing;
  private List points;
  private boolean direct;

  public byte getKind() {
    return kind;
  }

  public void setKind(byte kind) {
    this.kind = kind;
  }

  public double getOffsetX() {
    return offsetX;
  }

  public void setOffsetX(double offsetX) {
    this.offsetX = offsetX;
  }

  public double getOffsetY() {
    return offsetY;
  }

  public void setOffsetY(double offsetY) {
    this.offsetY = offsetY;
  }

  public double getWidth() {
    return width;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  public double getSpacing() {
    return spacing;
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * The stations of the edge, or null.
   */
  public List getPoints() {
    return points;
  }

  public void setPoints(List points) {
    this.points = points;
  }

  /**
   * Whether the edge may run straight to a node inside its end node, a group, without leaving
   * the group.
   */
  public boolean isDirect() {
    return direct;
  }

  public void setDirect(boolean direct) {
    this.direct = direct;
  }

  /**
   * A descriptor with the same values.
   */
  public VertexState copy() {
    VertexState copy = new VertexState();
    copy.kind = kind;
    copy.offsetX = offsetX;
    copy.offsetY = offsetY;
    copy.width = width;
    copy.spacing = spacing;
    copy.points = points;
    copy.direct = direct;
    return copy;
  }

  /**
   * The width of the edge as thickness, with its spacing.
   */
  Measures getGeometry() {
    return new Measures(width, spacing);
  }

  /**
   * The line measures of a descriptor: a box as long as the edge is thick.
   */
  static final class Measures extends Geometry {
    private final double spacing;

    Measures(double thickness, double spacing) {
      super(0, 0, thickness, thickness);
      this.spacing = spacing;
    }

    double getThickness() {
      return getWidth();
    }

    double getSpacing() {
      return spacing;
    }
  }
}
