package app.layout;

/**
 * The room kept above (lowerOffset) and below (upperOffset) a node for the routes that pass it.
 */
public class AbstractEdgeGeometry {
  public double lowerOffset;
  public double upperOffset;

  public AbstractEdgeGeometry(double lowerOffset, double upperOffset) {
    this.lowerOffset = lowerOffset;
    this.upperOffset = upperOffset;
  }
}
