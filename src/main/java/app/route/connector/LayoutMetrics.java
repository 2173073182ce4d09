package app.route.connector;

/**
 * The cost units of routing: the cost of one bend and the cost of one unit of length.
 */
final class LayoutMetrics {
  private final double unitCost;
  private final double length;

  LayoutMetrics(double unitCost, double length) {
    this.unitCost = unitCost;
    this.length = length;
  }

  /**
   * The cost of one bend.
   */
  double getUnitCost() {
    return unitCost;
  }

  /**
   * The cost of one unit of length.
   */
  double getLength() {
    return length;
  }
}
