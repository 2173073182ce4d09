package app.geom;

/**
 * An immutable stretch of a box side: the range from min to max along the side, at the given
 * distance from the box's origin across it. For example the right side of a 40 x 20 box is
 * (0, 20, 40).
 */
public class Offset {
  public final double min;

  public final double max;

  public final double position;

  public Offset(double min, double max, double position) {
    this.min = min;
    this.max = max;
    this.position = position;
  }
}
