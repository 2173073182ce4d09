package app.route.connector;

/**
 * The costs of crossing a box: the factor by which crossing it costs more than crossing free
 * space (0: the box may be crossed freely), and for a route edge the costs at its two ends.
 */
class ObstacleCosts {
  private final double factor;
  private double sourceCost = 1;
  private double targetCost = 1;

  ObstacleCosts(double factor) {
    this.factor = factor;
  }

  double getFactor() {
    return factor;
  }

  double getSourceCost() {
    return sourceCost;
  }

  double getTargetCost() {
    return targetCost;
  }

  void setSourceCost(double sourceCost) {
    this.sourceCost = sourceCost;
  }

  void setTargetCost(double targetCost) {
    this.targetCost = targetCost;
  }
}
