/*
 * Holds a cloneable position with anchor offsets and an enabled flag. Only y can change after
 * construction. The shorter constructors default both anchors to 0 and enabled to true.
 */
package app.graph.layout;

class Box
  implements Cloneable {
  final boolean enabled;
  final double x;
  final double anchorX;
  final double anchorY;
  double y;

  Box(double xpos, double yc) {
    this(xpos, yc, 0, 0, true);
  }

  Box(double xpos, double yc, double anchorX, double anchorY) {
    this(xpos, yc, anchorX, anchorY, true);
  }

  Box(double xpos, double yc, boolean enabled) {
    this(xpos, yc, 0, 0, enabled);
  }

  Box(double xpos, double yc, double anchorX, double anchorY, boolean enabled) {
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.x = xpos;
    this.y = yc;
    this.enabled = enabled;
  }

  public Object clone() {
    Object result;

    try {
      // Copies the fields one by one. All fields are primitives, so the clone shares no state with
      // the original.
      result = super.clone();
    } catch (CloneNotSupportedException exc) {
      // Cannot happen while the class implements Cloneable. Rethrowing as an unchecked error keeps
      // clone free of a throws clause.
      throw new InternalError();
    }

    return result;
  }
}
