package layout.hierarchic.sameLayer;

import app.layout.FixableFlag;

/**
 * An end assigned to a side, with the room it needs left and right of its position.
 */
final class Placement {
  private final Assignment assignment;
  private final double leftGap;
  private final double rightGap;

  Placement(Assignment assignment, double leftGap, double rightGap) {
    this.assignment = assignment;
    this.leftGap = leftGap;
    this.rightGap = rightGap;
  }

  /**
   * True when the flag is set and points to the given side.
   */
  static boolean matches(FixableFlag flag, byte side) {
    return flag != null && flag.getSide() == side;
  }

  Assignment getAssignment() {
    return assignment;
  }

  double getLeftGap() {
    return leftGap;
  }

  double getRightGap() {
    return rightGap;
  }
}
