/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * Where a figure sits on its painter: its offset from the centre as a share of the width and the
 * height, so (0.5, 0) is the middle of the right side.
 */
public final class AnchorPosition {
  final double ratioX;
  final double ratioY;

  public AnchorPosition(double ratioX, double ratioY) {
    this.ratioX = ratioX;
    this.ratioY = ratioY;
  }

  public AnchorModel getOwner() {
    return AnchorModel.SCALED;
  }
}
