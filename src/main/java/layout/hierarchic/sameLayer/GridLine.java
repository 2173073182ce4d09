package layout.hierarchic.sameLayer;

/**
 * A line of a {@link RouteGrid}, at an index.
 */
final class GridLine {
  private final int index;
  final double coordinate;

  GridLine(int index, double coordinate) {
    this.index = index;
    this.coordinate = coordinate;
  }

  int getIndex() {
    return index;
  }
}
