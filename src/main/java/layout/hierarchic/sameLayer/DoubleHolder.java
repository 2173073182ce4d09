package layout.hierarchic.sameLayer;

/**
 * A number kept for an edge.
 */
final class DoubleHolder {
  private final double value;

  DoubleHolder(double value) {
    this.value = value;
  }

  double value() {
    return value;
  }
}
