/*
 * A java.awt double point that carries a mutable fixed flag. The two-argument constructor sets the
 * flag to true.
 */
package app.graph.layout;

import java.awt.geom.Point2D;

/**
 * Point with a boolean flag.
 */
class FlaggedPoint extends Point2D.Double {

  boolean fixed;

  FlaggedPoint(double x, double y) {
    this(x, y, true);
  }

  FlaggedPoint(double x, double y, boolean fixed) {
    super(x, y);
    this.fixed = fixed;
  }

}
