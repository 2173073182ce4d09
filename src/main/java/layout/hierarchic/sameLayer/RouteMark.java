package layout.hierarchic.sameLayer;

/**
 * How many routes an edge stands for.
 */
final class RouteMark {
  static final RouteMark SINGLE = new RouteMark(1);

  private final int count;

  RouteMark(int count) {
    this.count = count;
  }

  int count() {
    return count;
  }
}
