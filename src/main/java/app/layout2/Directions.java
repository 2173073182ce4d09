package app.layout2;

/**
 * Numbers the sides of a node clockwise: top 0, right 1, bottom 2, left 3.
 */
final class Directions {
  private Directions() {
  }

  /**
   * The number of the side code (1 top, 2 bottom, 4 right, 8 left), turned on by the given number
   * of quarter turns; any other code counts as the top.
   */
  static int get(byte side, int turns) {
    int direction;
    switch (side) {
      case 4:
        direction = 1;
        break;
      case 2:
        direction = 2;
        break;
      case 8:
        direction = 3;
        break;
      default:
        direction = 0;
    }
    return (direction + turns) & 3;
  }
}
